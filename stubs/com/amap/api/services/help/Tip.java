// Stand-in for AMap's input-tip Tip: the app only declares a list of them, so it carries nothing.
package com.amap.api.services.help;

public class Tip {
}
