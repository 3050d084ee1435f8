/*
 * Client for a chat and message-board web service. Each public request method packs its arguments
 * into name-value pairs and hands them to sendRequest, together with a request code and the Gson
 * type expected in the reply. sendRequest builds signed parameters, POST ones as a body through
 * buildRequest and GET ones as a query string through buildGetRequest. It then sends them through
 * one shared HttpUtils instance to a URL whose last segment comes from getMethodName. Replies and
 * failures both pass through parseResponse and reach the listener as a Response with the request
 * code.
 */
package com.velberia.ksgkefu.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velberia.ksgkefu.model.Catalog;
import com.velberia.ksgkefu.model.Page;
import com.velberia.ksgkefu.model.Response;
import com.velberia.ksgkefu.model.UserBoard;
import com.velberia.ksgkefu.model.UserBoardReply;
import com.velberia.ksgkefu.model.UserConversation;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceHelper {
	
	public static class TranslateData {

		public static Object translate(int requestCode, Object data, Object exData) {
			return null;
		}

	}

	/**
	 * Receives the outcome of every request, success or failure, keyed by the request code passed
	 * to sendRequest.
	 */
	public interface ServiceHelperListener {
		public void onServiceFinished(int requestCode, Response<?> response);
	}
	
	/**
	 * Request codes; getMethodName turns each one into the path segment of the service URL.
	 */
	public static final int CREATE = 1001;
	public static final int ANSWER = 1003;
	public static final int UPLOADIMG = 1004;
	public static final int HISTORY = 1005;
	public static final int ADD_BOARD = 1006;
	public static final int BOARD_HISTORY = 1007;
	public static final int BOARD_CATALOGS = 1008;
	public static final int ASK = 1002;

	private static final String URL_TEMPLATE = "http://chat.example/proxy/v1/%s";
	/**
	 * Connect and socket timeouts in milliseconds, applied once to the shared HttpUtils in the
	 * static block.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int SO_TIMEOUT = 30000;

	/**
	 * Shared by every instance. Only fields marked with Gson's Expose annotation are read, and
	 * dates arrive as "yyyy-MM-dd HH:mm:ss" text.
	 */
	private static Gson gGson = new GsonBuilder()
			.excludeFieldsWithoutExposeAnnotation()
			.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

				@SuppressLint("SimpleDateFormat")
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				@Override
				public Date deserialize(JsonElement element, Type type,
						JsonDeserializationContext context)
						throws JsonParseException {
					// A date that fails to parse becomes null instead of failing the whole
					// response.
					Date date = null;
					try {
						date = df.parse(element.getAsString());
					} catch (ParseException e) {
					}
					return date;
				}
			}).create();

	private static HttpUtils gHttp = new HttpUtils();
	static {

		gHttp.configTimeout(CONNECT_TIMEOUT);
		gHttp.configSoTimeout(SO_TIMEOUT);
	}

	/**
	 * May be null, in which case results are dropped.
	 */
	private ServiceHelperListener mListener = null;

	public ServiceHelper(ServiceHelperListener l) {
		mListener = l;
	}
	
	/**
	 * Signs GET parameters. The app secret and a nonce (current time in seconds) are added, the
	 * list is sorted by Utility.requestParamSort, and all values are concatenated in that order.
	 * That string is URL-encoded, * and + are rewritten as %2A and %20, and its MD5 becomes sig.
	 * The secret is then removed, so it is not sent.
	 */
	private RequestParams buildGetRequest(String secret, NameValuePair... param) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < param.length; i++) {
			params.add(param[i]);
		}
		params.add(new BasicNameValuePair("app_secret", secret));
		params.add(new BasicNameValuePair("nonce", String.valueOf(System.currentTimeMillis() / 1000)));
		Utility.requestParamSort(params);
		// The signature covers the sorted values including the secret, which is then left out of the request
		StringBuilder paramsStrBuilder = new StringBuilder();
		int removeIndx = -1;
		for (int i =0 ,len = params.size();i< len ;i++){
			NameValuePair nvp = params.get(i);
			paramsStrBuilder.append(nvp.getValue());
			if (nvp.getName().equals("app_secret")){
				removeIndx = i;
			}
		}
		
		NameValuePair sigNvp = new BasicNameValuePair("sig", 
				EncryptUtil.md5(URLEncoder.encode(paramsStrBuilder.toString())
					 .replace("*", "%2A").replace("+", "%20"), false));
		params.add(sigNvp);
		// Removing by the recorded index is still correct, because sig was appended at the end of
		// the list, after that index.
		if (removeIndx >=0 )
		{
			params.remove(removeIndx);
		}
		RequestParams reqParams = new RequestParams();
		reqParams.addQueryStringParameter(params);
		return reqParams;
	}

	/**
	 * Same signing as buildGetRequest, for POST bodies, except for a talk_img pair. That pair is
	 * left out of the signature, and when its value is a non-empty path the file is attached as a
	 * part afterwards. An empty talk_img value is dropped entirely.
	 */
	private RequestParams buildRequest(String secret, NameValuePair... param) {
		int imgIndx = -1;
		File uploadFile = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < param.length; i++) {
			NameValuePair nvp = param[i];
			if (nvp.getName().equals("talk_img")){
				if (!TextUtils.isEmpty(nvp.getValue())){
					uploadFile = new File(nvp.getValue());
					imgIndx = i;
				}
			}
			else{
				params.add(param[i]);
			}
		}
		if (imgIndx >=0){
			params.remove(param[imgIndx]);
		}
		
		params.add(new BasicNameValuePair("app_secret", secret));
		params.add(new BasicNameValuePair("nonce", String.valueOf(System.currentTimeMillis() / 1000)));
		Utility.requestParamSort(params);
		StringBuilder paramsStrBuilder = new StringBuilder();
		int removeIndx = -1;
		for (int i =0 ,len = params.size();i< len ;i++){
			NameValuePair nvp = params.get(i);
			paramsStrBuilder.append(nvp.getValue());
			if (nvp.getName().equals("app_secret")){
				removeIndx = i;
			}
		}
		
		NameValuePair sigNvp = new BasicNameValuePair("sig", 
				EncryptUtil.md5(URLEncoder.encode(paramsStrBuilder.toString())
					 .replace("*", "%2A").replace("+", "%20"), false));
		params.add(sigNvp);
		if (removeIndx >=0 )
		{
			params.remove(removeIndx);
		}
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter(params);
		// The file is added after signing, so the image is not covered by sig.
		if (uploadFile!=null)
			reqParams.addBodyParameter("talk_img", uploadFile);
		return reqParams;

	}

	

	/**
	 * Opens a chat session; act_type is always sent as "0".
	 */
	public void createChatChannel(String appId, String appSecret, String server,
			String zone, String account, String roleid, String rolename, String grade, int type) {
		
		sendRequest(CREATE, appSecret, new TypeToken<Response<?>>(){}.getType(),
				new BasicNameValuePair("app_id", appId),
				new BasicNameValuePair("server", server),
				new BasicNameValuePair("zone", zone),
				new BasicNameValuePair("account", account),
				new BasicNameValuePair("roleid", roleid),
				new BasicNameValuePair("rolename", rolename),
				new BasicNameValuePair("grade", grade),
				new BasicNameValuePair("act_type", "0"));

	}
	
	/**
	 * Posts the user's question for the session; String.valueOf sends any null argument as the
	 * text "null", as in the methods below.
	 */
	public void postUserAnswer(String appId, String appSecret, String sessid, String cmd, String question){
		
		sendRequest(ASK, appSecret, new TypeToken<Response<?>>(){}.getType(),
				new BasicNameValuePair("app_id", String.valueOf(appId)),
				new BasicNameValuePair("sessid", String.valueOf(sessid)),
				new BasicNameValuePair("cmd", String.valueOf(cmd)),
				new BasicNameValuePair("question", String.valueOf(question)));
		
	}
	
	/**
	 * Fetches replies for the session with a signed GET.
	 */
	public void getAnswers(String appId,String appSecret, String sessid){
		
		sendGetRequest(ANSWER, appSecret,new TypeToken<Response<?>>(){}.getType(),
				new BasicNameValuePair("app_id", String.valueOf(appId)),
				new BasicNameValuePair("sessid", String.valueOf(sessid)));
	}
	
	/**
	 * Posts a message-board entry; tm is sent as its decimal text.
	 */
	public void postUserBoard(String appId,String appSecret, String catalog,String content,String area,
			String server,String role,String account,Long tm){
		
		sendRequest(ADD_BOARD, appSecret,new TypeToken<Response<?>>(){}.getType(),
				new BasicNameValuePair("app_id", String.valueOf(appId)),
				new BasicNameValuePair("catalog",String.valueOf(catalog)),
				new BasicNameValuePair("content",String.valueOf(content)),
				new BasicNameValuePair("area",	 String.valueOf(area)),
				new BasicNameValuePair("server", String.valueOf(server)),
				new BasicNameValuePair("role",	 String.valueOf(role)),
				new BasicNameValuePair("account",String.valueOf(account)),
				new BasicNameValuePair("tm", String.valueOf(tm))
				);
	}
	
	/**
	 * Requests one page of board entries by page and size; the reply is parsed as a Page of
	 * entries with their replies.
	 */
	public void getBoardHistory(String appId,String appSecret, String account,String role,
			String area,String server,int pageSize,int page){
		
		sendGetRequest(BOARD_HISTORY, appSecret, 
				new TypeToken<Response<Page<UserBoard<UserBoardReply>>>>(){}.getType(),
				new BasicNameValuePair("app_id", String.valueOf(appId)),
				new BasicNameValuePair("account",String.valueOf(account)),
				new BasicNameValuePair("role",String.valueOf(role)),
				new BasicNameValuePair("area",String.valueOf(area)),
				new BasicNameValuePair("server",String.valueOf(server)),
				new BasicNameValuePair("page", String.valueOf(page)),
				new BasicNameValuePair("size", String.valueOf(pageSize))
				);
	}
	
	/**
	 * Fetches the board catalogs, parsed as a list.
	 */
	public void getBoardCatalogs(String appId,String appSecret){
		
		sendGetRequest(BOARD_CATALOGS, appSecret,
				new TypeToken<Response<List<Catalog>>>(){}.getType(),
						new BasicNameValuePair("app_id", String.valueOf(appId))
						);
	}
	
	/**
	 * Fetches one page of past conversations for the account and role.
	 */
	public void getChatHistory(String appId,String appSecret, String account,String roleid,
			int pageSize,int page){
		
		sendGetRequest(HISTORY, appSecret,
				new TypeToken<Response<Page<UserConversation>>>(){}.getType(),
				new BasicNameValuePair("app_id", String.valueOf(appId)),
				new BasicNameValuePair("account",String.valueOf(account)),
				new BasicNameValuePair("roleid", String.valueOf(roleid)),
				new BasicNameValuePair("page",   String.valueOf(page)),
				new BasicNameValuePair("size",   String.valueOf(pageSize))
				);
	}
	
	/**
	 * Reads the whole file in 1000-byte chunks. Returns null for a null file or on any
	 * IOException.
	 */
	public byte[] getBytesFromFile(File file)  
    {  
        byte[] ret = null;  
        if (file != null) {  
            try {  
                FileInputStream in = new FileInputStream(file);  
                ByteArrayOutputStream out = new ByteArrayOutputStream(1000);  
                byte[] b = new byte[1000];  
                int n;  
                while ((n = in.read(b)) != -1) {  
                    out.write(b, 0, n);  
                }  
                in.close();  
                out.close();  
                ret = out.toByteArray();  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return ret;  
    }  
	
	/**
	 * Uploads an image by path; buildRequest sends it as a file part named talk_img.
	 */
	public void uploadPicture(String appId,String appSecret, String sessid, String pic){
		
		sendRequest(UPLOADIMG, appSecret, new TypeToken<Response<?>>(){}.getType(),
				new BasicNameValuePair("app_id", String.valueOf(appId)),
				new BasicNameValuePair("sessid", String.valueOf(sessid)),
				new BasicNameValuePair("talk_img",pic));
	}

	/**
	 * Maps a request code to its URL path segment; an unknown code gives an empty string.
	 */
	public static String getMethodName(int requestCode) {

		String method = "";
		switch (requestCode) {
		case CREATE:
			method = "create";
			break;
		case ASK:
			method = "ask";
			break;
		case ANSWER:
			method = "answer";
			break;
		case UPLOADIMG:
			method = "uploadimg";
			break;
		case HISTORY:
			method = "history";
			break;
		case ADD_BOARD:
			method = "suggest";
			break;
		case BOARD_HISTORY:
			method = "suggest_history";
			break;
		case BOARD_CATALOGS:
			method = "msgboard_catalogs";
			break;
		}
		return method;
	}

	/**
	 * A 200 reply is parsed into resultType, and a parse error yields a Response with -999 and the
	 * exception text. Any other status yields its negated value with the raw text, so 404 becomes
	 * -404.
	 */
	private Response<?> parseResponse(int statusCode, String data, Type resultType) {
		Response<?> response = null;
		if (statusCode == 200) {
			try {
				response = gGson.fromJson(data,  resultType);
				
			} catch (Exception e) {
				Log.e("test", e.getMessage());
				response = new Response<Object>(-999, "数据解析失败:。" + e.getMessage());
			}
		} else {
			response = new Response<Object>(-statusCode, data);
		}
		return response;
	}
	
	/**
	 * GET wrapper: parameters go in the query string.
	 */
	private void sendGetRequest(final int requestCode, String secret, final Type responseType, NameValuePair... param) {
		sendRequest(HttpRequest.HttpMethod.GET, requestCode, secret, responseType,param);
	}
	
	/**
	 * POST wrapper: parameters go in the body.
	 */
	private void sendRequest(final int requestCode,String secret, final Type responseType, NameValuePair... param) {
		sendRequest(HttpRequest.HttpMethod.POST, requestCode, secret, responseType,param);
	}
	
	/**
	 * When the system property ksgkefu.url.template is set, it replaces the default URL template,
	 * and its %s receives the method name.
	 */
	private void sendRequest(HttpRequest.HttpMethod method, final int requestCode, String secret, final Type responseType, NameValuePair... param) {
		RequestParams params = method.equals(HttpRequest.HttpMethod.POST) ? buildRequest(secret, param) : buildGetRequest(secret, param);
		gHttp.send(method, String.format(System.getProperty("ksgkefu.url.template", URL_TEMPLATE), getMethodName(requestCode)), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,
							String msg) {
						// Transport failures go through parseResponse with status 9999, so the
						// listener sees -9999 with the error text and message joined by a space.
						Log.e("serviceError", msg);
						String errorMsg = error.getMessage()+ " "+msg;
						if (mListener != null) {
							mListener.onServiceFinished(requestCode,parseResponse(9999, errorMsg, responseType));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Nothing is delivered without a listener or response info. The real
						// status code is passed on, so non-200 replies arrive as negative codes.
						if (mListener != null && info != null) {
							int code = info.statusCode;
							String responseText = info.result;
							Log.i("serviceResult", responseText);
							mListener.onServiceFinished(requestCode,parseResponse(code, responseText, responseType));
						}
					}
				});
	}

}
