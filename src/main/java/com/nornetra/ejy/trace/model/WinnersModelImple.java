/*
 * Builds signed GET requests for two prize queries and turns each asynchronous reply into a
 * WinnersPresenter callback. Each public method first tells the presenter a load is starting, then
 * puts the query parameters into a map and adds a hash computed over them. It encodes the map into
 * the URL and sends it through MyVolleyUtils. A reply with resCode "0" is parsed into the typed
 * model and passed on as a list, while any other reply is turned into a readable message by
 * getErrCodeMsg.
 */
package com.nornetra.ejy.trace.model;

import android.content.Context;

import com.android.volley.VolleyError;
import com.nornetra.ejy.model.GetPrizeList;
import com.nornetra.ejy.model.GetPrizeListForDuring;
import com.nornetra.ejy.trace.presenter.WinnersPresenter;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WinnersModelImple {

	/**
	 * 获奖名单查询
	 * @param during_id	活动id
	 * @param pages		页数
	 * @param count		条数
	 */
	public void getPrizeList(final Context context, String during_id, int pages, int count, final WinnersPresenter listener) {
		// Called before the request is queued so the presenter can show its loading dialog; each
		// reply path below ends in a presenter callback that dismisses it.
		listener.onLoading();

		String url = "http://api.example/CarFormat_Server/prizeRecord/getPrizeList";
		Map<String, String> params = new HashMap<String, String>();
		params.put("during_id", during_id);
		params.put("pages", String.valueOf(pages));
		params.put("count", String.valueOf(count));

		// The hash is computed before the "hash" entry is added, so it covers only during_id,
		// pages and count; adding the entry first would change the set being hashed.
		String hash = HttpUtils.getHash(params,"YOUR_HASH_KEY");

		params.put("hash", hash);
		String URL = HttpUtils.getURL(params, url);

		MyVolleyUtils.get(context, URL, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or HTTP failure reports one fixed message, whatever the cause.
				listener.loadPrizeFault("网络服务异常！");
			}

			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObj = new JSONObject(s);
					// optString yields an empty string when resCode is absent, which falls into
					// the error branch rather than throwing.
					String resCode = jsonObj.optString("resCode");

					if("0".equals(resCode)) {
						// The same body is parsed a second time, now with Gson into the typed
						// model; resData.list holds the returned page of winners.
						GetPrizeList getPrizeList = GsonUtils.parseJSON(s, GetPrizeList.class);

						ArrayList<GetPrizeList.Prize> list = getPrizeList.resData.list;
						listener.loadPrizeSuccess(list);

					} else {
						// Example: errCode "1070" maps to 奖品被领完了; an absent errCode gives an empty
						// string and so the default message.
						listener.loadPrizeFault(getErrCodeMsg(jsonObj.optString("errCode")));
					}

				} catch (JSONException e) {
					// Only a body that is not valid JSON reaches this branch.
					listener.loadPrizeFault("失败！");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获奖记录查询
	 *
	 * @param during_id		活动id
	 * @param during_type	活动类型
	 * @param pages      	页数
	 */
	public void getPrizeListForDuring(Context context, String during_id, String during_type, int pages, final WinnersPresenter listener) {
		// Same flow as getPrizeList, but the request carries during_type and no count parameter,
		// and it reports through the Record callbacks.
		listener.onLoading();

		String url = "http://api.example/CarFormat_Server/prizeRecord/getPrizeListForDuring";
		Map<String, String> params = new HashMap<String, String>();
		params.put("during_id", during_id);
		params.put("during_type", during_type);
		params.put("pages", String.valueOf(pages));
		String hash = HttpUtils.getHash(params,"YOUR_HASH_KEY");

		params.put("hash", hash);
		String URL = HttpUtils.getURL(params, url);


		MyVolleyUtils.get(context, URL, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.loadRecordFault("网络服务异常！");
			}

			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObj = new JSONObject(s);
					String resCode = jsonObj.optString("resCode");

					if("0".equals(resCode)) {
						GetPrizeListForDuring getPrizeListForDuring = GsonUtils.parseJSON(s, GetPrizeListForDuring.class);

						ArrayList<GetPrizeListForDuring.PrizeForDuring> list = getPrizeListForDuring.resData.list;
						listener.loadRecordSuccess(list);

					} else {
						listener.loadRecordFault(getErrCodeMsg(jsonObj.optString("errCode")));
					}

				} catch (JSONException e) {
					listener.loadRecordFault("失败！");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 返回错误信息
	 */
	private String getErrCodeMsg(String errCode) {
		String msg = "失败";

		try {

			// Non-numeric input, including an empty string, makes parseInt throw; the empty catch
			// keeps the default "失败", as does any code not listed below.
			int errcode = Integer.parseInt(errCode);
			switch (errcode) {
			case 1001:
				msg = "系统错误";
				break;
			case 1002:
				msg = "参数空值";
				break;
			case 1003:
				msg = "Hash错误";
				break;
			case 1006:
				msg = "字段超出长度";
				break;
			case 1068:
				msg = "活动或奖品信息不存在";
				break;
			case 1069:
				msg = "已领取过奖品";
				break;
			case 1070:
				msg = "奖品被领完了";
				break;
			case 1071:
				msg = "活动结束了";
				break;
			case 1072:
				msg = "活动没开始";
				break;
			case 1073:
				msg = "没有奖品可以兑换";
				break;
			case 1074:
				msg = "以超过截止兑换时间";
				break;

			}
		} catch (Exception e) {
		}

		return msg;
	}

}
