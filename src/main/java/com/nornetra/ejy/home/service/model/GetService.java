/*
 * Response wrapper for the service list, holding a result code, an error code and a Service
 * payload.
 */
package com.nornetra.ejy.home.service.model;

/**
 * 生活服务-服务列表
 * 
 */
public class GetService {

    public String resCode;
    public String errCode;
    public Service resData;

}
