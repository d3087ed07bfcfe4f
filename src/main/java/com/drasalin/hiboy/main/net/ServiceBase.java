/*
 * Runs one request on the calling thread. DoRunnable captures the listener, Action, parameters and
 * request code. Its run builds the URL and signed headers, sends the request through
 * HttpClientUtil and hands the body to HttpResponse.serviceResponse. Exceptions inside doHttp end
 * in doResponseFalse with DATA_ERROR.
 */
package com.drasalin.hiboy.main.net;

import com.base.util.RandomUtil;
import com.drasalin.hiboy.main.data.DataManager;

import java.util.HashMap;
import java.util.Map;

public class ServiceBase {

    private static final String NETWORK_METHOD = HttpClientUtil.POST;
    /**
     * Read from the hiboy.host system property, with a fixed default; each Action path is appended
     * to it with no separator.
     */
    private static final String NETWORK_HOST = System.getProperty("hiboy.host", "https://203.0.113.10:8080");
    private static final String NETWORK_APPLICATION = "";
	/**
	 * 请求服务器失败
	 */
	protected static final String NETWORK_ERROR = "NETWORK_ERROR";		//网络错误
	protected static final String DATA_ERROR = "DATA_ERROR";			//数据错误

	/**
	 * An inner class, so it can only be created through an instance of ServiceBase or a subclass,
	 * whose private doHttp it calls.
	 */
	public class DoRunnable implements Runnable {

		HttpResponseListener httpResponseListener;

		Map<String, Object> dataMap;

		Action what;

		String rdKey;

		int requestCode;

		public DoRunnable(HttpResponseListener httpResponseListener, Action what, Map<String, Object> dataMap, int requestCode) {
			this.httpResponseListener = httpResponseListener;
			this.dataMap = dataMap;
			this.what = what;
			this.rdKey = "";
			this.requestCode = requestCode;
		}

		@Override
		public void run() {
			doHttp(httpResponseListener, what, dataMap, rdKey, requestCode);
		}

	}

	private void doHttp(HttpResponseListener httpResponseListener, Action what, Map<String, Object> dataMap, String rdKey, int requestCode) {
		String result;
		try {
			String url = NETWORK_HOST + what.getUrl();
			Map<String,String> heard = new HashMap<>();
			// One timestamp is used for both the sign and the t header, so the two always match.
			Long t=System.currentTimeMillis();
			heard.put("sign", SignUtil.getOpenApiSign(t));
			heard.put("t",t+"");
			heard.put("platform","1");
			// When logged in, the internal sign replaces the open-API sign under the same key, and
			// token and uid are added.
			if(DataManager.isLogin()){
				heard.put("sign", SignUtil.getInternalApiSign(DataManager.getCurrentUser().getToken(),t));
				heard.put("token",DataManager.getCurrentUser().getToken());
				heard.put("uid",DataManager.getCurrentUser().getUid());
			}
			// Matched by substring on the full URL; among the Action values, only MODIFY_USER's
			// path takes the multipart route.
			if (url.contains("/internal/modiUser")){
				result = HttpClientUtil.doHttpForIcon(url, NETWORK_METHOD, dataMap, heard);
			}else{
				result = HttpClientUtil.doHttp(url, NETWORK_METHOD, dataMap, heard);
			}

			HttpResponse.serviceResponse(httpResponseListener, what, result, rdKey, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			// This also runs when the listener's own doResponseSuccess throws, so a listener can
			// receive both callbacks for one request.
			httpResponseListener.doResponseFalse(requestCode, DATA_ERROR);
		}
	}



    /**
     * @return 16位随机字符串
     */
    private static String setRdKey() {
        return RandomUtil.getRandomStr(16);
    }

}
