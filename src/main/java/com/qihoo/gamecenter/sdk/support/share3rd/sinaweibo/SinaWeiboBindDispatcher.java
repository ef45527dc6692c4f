/*
 * Checks whether the logged-in user has a Sina Weibo binding and, when not, opens the binding
 * screen and turns its outcome into a JSON result. dispatch starts an AsyncTask whose background
 * step sends a signed, encrypted token request through RequestWithLoginLogic, and whose
 * main-thread step parses the reply. A bound reply goes straight to the caller. An unbound one
 * launches the container activity through startBindActivity with a wrapped callback, which later
 * answers with genBindResString or null. The desKey field is set by each request and must stay the
 * same between sending and decrypting.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.pluginNet.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.support.share3rd.a.RequestWithLoginLogic;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SinaWeiboBindDispatcher implements PluginLauncher.ServicePlugin
{
  Context context;
  /**
   * Per-request encryption key, written on the worker thread by fetchBindToken just before it is
   * used for both the HTTP call and decrypting the reply.
   */
  String desKey;

  private String containerActivityClass = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

  public SinaWeiboBindDispatcher(Context ctx)
  {
    this.context = ctx;
  }

  /**
   * Builds the success JSON handed to the caller after the bind screen closes. Example: true gives
   * {"errno":0,"errmsg":"ok","data":{"status":1}}, and false gives the same with an empty data
   * object. SinaWeiboShareTask treats the empty object as not bound because it reads status with a
   * default of -1. Returns null if building the JSON throws.
   */
  final String genBindResString(boolean bound)
  {
    try {
      JSONObject result = new JSONObject();
      result.put("errno", 0);
      result.put("errmsg", "ok");
      JSONObject data = new JSONObject();
      if (bound) {
        data.put("status", 1);
      }
      result.put("data", data);
      Logger.debug("Plugin.CheckBindSinaWeiboTask", "GenBindResString result=" + result.toString());
      return result.toString();
    } catch (Exception e) {
      Logger.error("Plugin.CheckBindSinaWeiboTask", "gen bind res error!", e);
      e.printStackTrace();
    }
    return null;
  }

  private void startBindActivity(Intent intent, JSONObject dataJsonObject, IDispatcherCallback callback)
  {
      // Defaults to empty, so a reply lacking bindurl still starts the activity, just with an
      // empty URL.
      String bindUrlString = "";
      try{
          bindUrlString = dataJsonObject.getString("bindurl");
      }catch(Exception e){
          Logger.error("Plugin.CheckBindSinaWeiboTask", "", e);
      }

    Logger.debug("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  BindUrl is "+ bindUrlString);
    Intent AuthIntent = new Intent();
    AuthIntent.setClassName(context.getPackageName(), containerActivityClass);
    AuthIntent.putExtra("weibo_bind_url", bindUrlString);
    // The container activity reads these extras; screen_orientation defaults to false here, while
    // BindSinaWeiboLayer reads it with a default of true.
    AuthIntent.putExtra("function_code", 2071);
    AuthIntent.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", false));
    AuthIntent.putExtra("is_in_sdk_call", true);
    // A callback object cannot travel in an Intent, so it is registered and the returned id is
    // passed instead.
    AuthIntent.putExtra("callback_id", CallbackRegistry.register(callback));
    context.startActivity(AuthIntent);
  }

  @Override
  public void dispatch(Context context, final Intent intent, final IDispatcherCallback callback)
    {
        Logger.debug("Plugin.CheckBindSinaWeiboTask", "begin CheckBindSinaWeiboTask... ");
        new AsyncTask()
        {
            // Runs on the AsyncTask worker thread: it gathers the app key, nonce and access token
            // and signs them into the token URL with a fresh key. It then performs the request and
            // decrypts the reply with that same key.
            private String fetchBindToken(Intent dataIntent) {
              List<LoginChecker.ParamPair> bodyParams = new ArrayList<LoginChecker.ParamPair>();
              {
                String appId = SdkUtils.getAppKey(SinaWeiboBindDispatcher.this.context);
                String nonce = LoginChecker.getNonce();
                String token = TokenHolder.getAccessToken();
                bodyParams.add(new LoginChecker.ParamPair("appid", appId));
                bodyParams.add(new LoginChecker.ParamPair("nonce", nonce));
                List<LoginChecker.ParamPair> queryParams = new ArrayList<LoginChecker.ParamPair>();
                queryParams.add(new LoginChecker.ParamPair("access_token", token));
                String sdkVer = LoginChecker.getSdkVersion();
                queryParams.add(new LoginChecker.ParamPair("sdkver", sdkVer));
                // The key must exist before the URL is built because buildSignedUrl,
                // HttpClient.request and decryptResponse all receive it.
                desKey = LoginChecker.generateDesKey();
                String url = LoginChecker.buildSignedUrl("http://api.example/11/sinaweibo/gettoken?", bodyParams, queryParams, queryParams, desKey);

                Logger.debug("Plugin.CheckBindSinaWeiboTask", "appid=" + appId);
                Logger.debug("Plugin.CheckBindSinaWeiboTask", "nonce=" + nonce);
                Logger.debug("Plugin.CheckBindSinaWeiboTask", "sdkver = ", sdkVer);
                Logger.debug("Plugin.CheckBindSinaWeiboTask", "url=" + url);
                String response = HttpClient.request(SinaWeiboBindDispatcher.this.context, url, desKey);
                response = LoginChecker.decryptResponse(response, desKey);
                Logger.debug("Plugin.CheckBindSinaWeiboTask", "result=" + response);
                return response;
              }
            }

          protected String loadBindToken(Void[] params)
          {
      // fetchBindToken is wrapped in a ResponseProvider and handed to RequestWithLoginLogic, whose
      // return value becomes the task result passed to handleBindResult.
      return RequestWithLoginLogic.request(SinaWeiboBindDispatcher.this.context, new RequestWithLoginLogic.ResponseProvider() {
          @Override
          public String get()
          {
              return fetchBindToken(intent);
          }
      });
          }
            // Runs on the main thread with the decrypted reply. A null callback ends silently
            // without launching anything, and a null reply yields a 400 error. errno 0 with status
            // 1 reports the reply minus bindurl, while errno 0 with any other status opens the
            // bind screen. A nonzero errno, or any parse failure such as bad JSON or a missing
            // data or status, passes the raw reply through.
            protected void handleBindResult(String s)
            {
              Logger.debug("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is "+s);

              if(callback == null)
                  return;

              if(s == null)
              {
                  Logger.debug("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask check result is " + LoginChecker.buildErrorResponse(400, "http request exception"));
                  callback.onFinished(LoginChecker.buildErrorResponse(400, "http request exception"));
                  return;
              }
              Logger.debug("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  Json is "+s);
              try{
                  JSONObject json = new JSONObject(s);
                  int errorno = json.getInt("errno");
                  if (0 == errorno) {
                      JSONObject jsonObject = json.getJSONObject("data");
                      int status = jsonObject.getInt("status");
                      if (1 == status) {
                          if ( jsonObject.has("bindurl") ) {
                              // bindurl is read only by startBindActivity, so it is removed from
                              // the reply sent to the caller.
                              jsonObject.remove("bindurl");
                          }
                          Logger.debug("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is "+json.toString());
                          callback.onFinished(json.toString());
                          return;
                      }
                      
                      /* 微博未绑定，status=-11**/
                      if(-11 == status ){
                          // Maps the bind screen's answer: "true" becomes a bound result, "null"
                          // (sent by BindSinaWeiboLayer on back press) becomes a null result, and
                          // anything else becomes an unbound result.
                          IDispatcherCallback binWeiboCallback = new IDispatcherCallback() {
                              @Override
                              public void onFinished(String data) {
                                  String result;
                                  if("true".equals(data)){
                                      result = genBindResString(true);
                                      Logger.debug("Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is "+result);
                                      callback.onFinished(result);
                                  }else if("null".equals(data)){
                                      Logger.debug("Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is null");
                                      callback.onFinished(null);    
                                  }else{
                                      result = genBindResString(false);
                                      Logger.debug("Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is "+result);
                                      callback.onFinished(result);
                                  }
                              }
                          };
                          startBindActivity(intent, jsonObject, binWeiboCallback);
                      }else{
                          // Any status other than 1 and -11 is handled the same way, so it also
                          // opens the bind screen.
                          IDispatcherCallback binWeiboCallback = new IDispatcherCallback() {
                             @Override
                             public void onFinished(String data) {
                                 String result;
                                 if("true".equals(data)){
                                     result = genBindResString(true);
                                     Logger.debug("Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is "+result);
                                     callback.onFinished(result);
                                 }else if("null".equals(data)){
                                     Logger.debug("Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is null");
                                     callback.onFinished(null);    
                                 }else{
                                     result = genBindResString(false);
                                     Logger.debug("Plugin.CheckBindSinaWeiboTask", "binWeiboCallback  result is "+result);
                                     callback.onFinished(result);
                                 }
                             }
                          };
                          startBindActivity(intent, jsonObject, binWeiboCallback);
                      }

                      return;
                  }else {
                      Logger.debug("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is "+s);
                      callback.onFinished(s);
                      return;
                  }
                  
              }catch(Exception e){
                  Logger.debug("Plugin.CheckBindSinaWeiboTask", "CheckBindSinaWeiboTask  result is "+s);
                  // A JSON failure here sends the unparsed reply, so the caller can receive text
                  // that is not in the expected JSON shape.
                  callback.onFinished(s);
                return;
              }
            }

              @Override
              protected Object doInBackground(Object[] params)
              {
                  return loadBindToken((Void[])params);
              }

              @Override
              protected void onPostExecute(Object result)
              {
                  handleBindResult((String)result);
              }
          }.execute(new Void[0]);
      }
}
