/*
 * Shares text, optionally with a local picture, to Sina Weibo for the logged-in user, but only
 * after confirming the account is bound. dispatch stores the context, intent and caller callback
 * in fields, then runs SinaWeiboBindDispatcher. The bind check's answer either triggers doShare or
 * is forwarded unchanged to the caller. doShare runs buildShareRequest on an AsyncTask worker,
 * which validates input before any network call, and posts the reply or a 400 error back on the
 * main thread.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.pluginNet.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.AppIdResolver;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.support.share3rd.a.RequestWithLoginLogic;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SinaWeiboShareTask implements PluginLauncher.ServicePlugin {
  private String desKey;
  /**
   * 5242880 bytes is 5 × 1024 × 1024, so a 5 MiB picture passes and one byte more fails.
   */
  private long maxImageSize = 5242880L;
  private Context context;
  IDispatcherCallback callback;
  private Intent intent;
  private int stage = 0;

  public SinaWeiboShareTask(Context ctx)
  {
    this.context = ctx;
  }

  /**
   * Produces the local error JSON used by validation: errno and errmsg as given, the current time
   * in milliseconds, and data.status 0. Returns null if building fails.
   */
  public static String buildResult(int errno, String errmsg)
  {
    try {
      JSONObject result = new JSONObject();
      result.put("errno", errno);
      result.put("errmsg", errmsg);
      result.put("time", System.currentTimeMillis());
      JSONObject data = new JSONObject();
      data.put("status", 0);
      result.put("data", data);
      return result.toString();
    }
    catch (Exception e) {
    }
    return null;
  }

    private void doShare(){
    Logger.debug("Plugin.SinaWeiboShareTask", "doSinaWeiboShare Entry!");
    stage = 2;
      new AsyncTask()
      {
          // buildShareRequest is handed to RequestWithLoginLogic as a ResponseProvider, and
          // whatever that returns becomes the task result.
          protected String requestShare(Void[] voids)
          {
              return RequestWithLoginLogic.request(context, new RequestWithLoginLogic.ResponseProvider() {
                  @Override
                  public String get() {
                      return buildShareRequest();
                  }
              });
          }

          protected void deliverResult(String s)
          {
              Logger.debug("Plugin.SinaWeiboShareTask", "SinaWeiboShare result is " + s);
              if (callback != null) {
                  // A null reply is turned into a 400 error, so the caller never receives null
                  // from this path.
                  if (s == null) {
                      String errorRet = LoginChecker.buildErrorResponse(400, "http request exception");
                      callback.onFinished(errorRet);
                  } else {
                      callback.onFinished(s);
                  }
              }
          }

          @Override
          protected Object doInBackground(Object[] params)
          {
              return requestShare((Void[]) params);
          }

          @Override
          protected void onPostExecute(Object s)
          {
              deliverResult((String) s);
          }
      }.execute(new Void[0]);
  }
    private void checkBind(IDispatcherCallback callback){
        Logger.debug("Plugin.SinaWeiboShareTask", "doCheckBindSinaWeibo Entry!");
        PluginLauncher.ServicePlugin checkBind = new SinaWeiboBindDispatcher(context);
        // The same intent is passed on, so the bind check sees the caller's screen_orientation
        // extra.
        checkBind.dispatch(context, intent, callback);
    }
    /**
     * Checks only the text from the last dot onward, ignoring case. Example: "a/b.JPG" gives
     * ".JPG" and passes, "a/b.tar.gz" gives ".gz" and fails, and a path with no dot fails.
     */
    private boolean isSupportedImage(String picpath){
        boolean flag = false;
        int lastindex  = picpath.lastIndexOf(".");
        if(lastindex<0){
            return flag;
        }
        String subStr = picpath.substring(lastindex);
        if( ".jpeg".equalsIgnoreCase(subStr)){
            return true;
        }else if(".jpg".equalsIgnoreCase(subStr)){
            return true;
        }else if(".png".equalsIgnoreCase(subStr)){
            return true;
        }else if(".gif".equalsIgnoreCase(subStr)){
            return true;
        }else{
            return flag;
        }
        
    }
    private String buildShareRequest(){
        List<LoginChecker.ParamPair> bodyParams = new ArrayList<LoginChecker.ParamPair>();
        {
        String appId = AppIdResolver.getAppId(context, intent);
        String nonce = LoginChecker.getNonce();
        String content = intent.getStringExtra("weibo_content");
        String contentPic = intent.getStringExtra("weibo_content_pic");
        String token = TokenHolder.getAccessToken();
        bodyParams.add(new LoginChecker.ParamPair("appid", appId));
        bodyParams.add(new LoginChecker.ParamPair("nonce", nonce));
        List<LoginChecker.ParamPair> queryParams = new ArrayList<LoginChecker.ParamPair>();
        queryParams.add(new LoginChecker.ParamPair("content", content));
        queryParams.add(new LoginChecker.ParamPair("access_token", token));
        String sdkVer = LoginChecker.getSdkVersion();
        queryParams.add(new LoginChecker.ParamPair("sdkver", sdkVer));
        // A new key per share is stored in the field because the request or upload and the
        // decryption below must use the same one.
        desKey = LoginChecker.generateDesKey();
        String url = LoginChecker.buildSignedUrl("http://api.example/11/sinaweibo/share?", bodyParams, queryParams, queryParams, desKey);

        Logger.debug("Plugin.SinaWeiboShareTask", "appid=" + appId);
        Logger.debug("Plugin.SinaWeiboShareTask", "nonce=" + nonce);
        Logger.debug("Plugin.SinaWeiboShareTask", "content=" + content);
        Logger.debug("Plugin.SinaWeiboShareTask", "content_pic=" + contentPic);
        Logger.debug("Plugin.SinaWeiboShareTask", "sdkver = ", sdkVer);
        Logger.debug("Plugin.SinaWeiboShareTask", "url=" + url);
            String result = null;
        // Validation runs after the URL is built but before any network call, and stops at the
        // first failure. The checks run in this order: empty content -1, picture missing -4,
        // picture is a directory -5, picture over maxImageSize -2, extension not jpeg, jpg, png or
        // gif -3.
        if ( TextUtils.isEmpty(content) ) {
               return buildResult(-1, "微博分享内容为空");
        } else if(!TextUtils.isEmpty(contentPic)){
            File picFile = new File(contentPic);
            if(!picFile.exists()){
              result =  buildResult(-4, "微博分享指定的图片不存在");
                Logger.debug("Plugin.SinaWeiboShareTask", "result=" + result);
                return result;
            }else if(picFile.isDirectory()){
              result =  buildResult(-5, "微博分享指定的图片不存在");
                Logger.debug("Plugin.SinaWeiboShareTask", "result=" + result);
                return result;
            }else if(picFile.length() > maxImageSize){
              result =  buildResult(-2, "微博分享图片文件过大");
                Logger.debug("Plugin.SinaWeiboShareTask", "result=" + result);
                return result;
            }else if(!isSupportedImage(contentPic)){
              result =  buildResult(-3, "微博分享的图片类型不对");
                Logger.debug("Plugin.SinaWeiboShareTask", "result=" + result);
                return result;
            }

        }

        // Without a picture a plain request is sent; with one, the file is uploaded under the form
        // field name "picture".
        if(TextUtils.isEmpty(contentPic)){
            result = HttpClient.request(context, url, desKey);
        }else{
            result = HttpClient.upload(context, url, contentPic, "picture", desKey);
        }

        result = LoginChecker.decryptResponse(result, desKey);
        Logger.debug("Plugin.SinaWeiboShareTask", "result=" + result);

        return  result;
      }
    }

  @Override
  public void dispatch(Context context, final Intent intent, IDispatcherCallback callback) {
    Logger.debug("Plugin.SinaWeiboShareTask", "begin SinaWeiboShareTask... ");
    this.context = context;
    this.intent = intent;
    this.callback = callback;
    stage = 1;
    checkBind(new IDispatcherCallback() {
      @Override
      public void onFinished(String data) {
        Logger.debug("Plugin.SinaWeiboShareTask", "check bind res = ", data);
        try {
          if (data != null) {
            JSONObject json = new JSONObject(data);
            // The optInt defaults of -1 make a missing errno or status count as not bound rather
            // than throw.
            if (json.optInt("errno", -1) == 0) {
              JSONObject dataJSON = json.optJSONObject("data");
              if (dataJSON != null && 1 == dataJSON.optInt("status", -1)) {
                doShare();
                return;
              }
            }
          }
        } catch (Exception e) {
          Logger.debug("Plugin.SinaWeiboShareTask", "run error!", e);
        }
        // Every outcome other than bound is forwarded to the caller unchanged, including a null
        // answer, a parse error or the unbound result from genBindResString(false).
        if(SinaWeiboShareTask.this.callback!=null)
            SinaWeiboShareTask.this.callback.onFinished(data);
      }
    });
  }
}
