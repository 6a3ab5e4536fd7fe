/*
 * Lets the page switch remote notifications on or off and learn the result through its own
 * callback. The injected script stores the callback in callbackRegistry under the next index and
 * navigates to set_remote_notifications_enabled with enable and cbid in the fragment. execute
 * shows the controller's progress indicator, parses enable and asks the activity to apply it. The
 * BridgeCallback result becomes a javascript: call that fires
 * onSetRemoteNotificationsEnabledComplete with the same id, after which the indicator is hidden.
 */
package jp.obdelor.webqroom.command;

import android.webkit.WebView;

import java.util.Map;

import org.json.JSONObject;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.WebPageController;
import jp.obdelor.webqroom.notification.NotificationSettings.BridgeCallback;
import jp.obdelor.webqroom.d.DialogData;
import jp.obdelor.webqroom.d.ResultStatus;

public class SetRemoteNotificationsCommand extends BaseCommand {

  private static String TAG = SetRemoteNotificationsCommand.class.getSimpleName();

  @Override
  public String getPath() {
    return "/set_remote_notifications_enabled";
  }

  @Override
  public String getScript() {
    StringBuilder sb = new StringBuilder();
    sb.append("(function(){");
    // A detached div serves only as the event target for the completion listener bound below.
    sb.append("window.").append(getNamespace()).append(".setRemoteNotificationsEnabledCallback")
        .append(" = document.createElement('div');");
    sb.append("window.").append(getNamespace()).append(".setRemoteNotificationsEnabled")
        .append(" = ");
    sb.append("function(enable, callback){");
    // The id is the registry length at call time; with two callbacks already stored, this call
    // sends cbid=2.
    sb.append("    var callbackId = window.").append(getNamespace())
        .append(".callbackRegistry.length;");
    sb.append("    window.").append(getNamespace()).append(".callbackRegistry[callbackId] = ")
        .append("callback;");
    // enable is concatenated as JavaScript turns it into a string, so true and false arrive as
    // "true" and "false" for parseEnable.
    sb.append("    location.href=\"").append(getScheme()).append("://").append(getPath())
        .append("#enable=\" + enable + \"&cbid=\" + callbackId;");
    sb.append("  };");
    sb.append("window.").append(getNamespace()).append(".setRemoteNotificationsEnabledCallback")
        .append(".addEventListener(");
    sb.append("  'onSetRemoteNotificationsEnabledComplete', function(event) {");
    sb.append("    window.").append(getNamespace())
        .append(".callbackRegistry[event.callbackId].call(this, event.error);");
    sb.append("  }, false);");
    sb.append("window.").append(getNamespace()).append(".setRemoteNotificationsEnabledCallback")
        .append(".dispatchCompleteEvent = ");
    sb.append("  function(callbackId, errorCode, description){");
    sb.append("    var onCompleteEvent = document.createEvent(\"Event\");");
    sb.append("    onCompleteEvent.initEvent(\"onSetRemoteNotificationsEnabledComplete\", ")
        .append("true, true);");
    sb.append("    onCompleteEvent.callbackId = callbackId;");
    // Any falsy errorCode, including the 0 sent by dispatchSuccess, leaves event.error null.
    sb.append("    if(errorCode){");
    sb.append("      onCompleteEvent.error = {};");
    sb.append("      onCompleteEvent.error.errorCode = errorCode;");
    sb.append("      onCompleteEvent.error.description = description;");
    sb.append("    } else {");
    sb.append("      onCompleteEvent.error = null;");
    sb.append("    }");
    sb.append("    window.").append(getNamespace())
        .append(".setRemoteNotificationsEnabledCallback");
    sb.append(".dispatchEvent(onCompleteEvent);");
    sb.append("  };");
    sb.append(" })();");
    return sb.toString();
  }

  @Override
  public void execute(final BaseActivity activity, Map<String, String> params) {
    final WebPageController webPageController = activity.getWebPageController();
    // The indicator stays visible until dispatchCallback hides it after the result has been
    // delivered.
    webPageController.showProgress();
    final String callbackId = params.get("cbid");
    final String enable = params.get("enable");
    activity.setRemoteNotificationsEnabled(parseEnable(enable), new BridgeCallback() {

      @Override
      public void onSettingResult(ResultStatus status, DialogData error) {
        switch (status) {
          case success:
            dispatchSuccess(activity, callbackId);
            break;
          case error:
            dispatchError(activity, callbackId, error);
            break;
          default:
            // Only success and error are expected from the bridge; any other status throws inside
            // the callback.
            throw new IllegalArgumentException("Unknown status: " + status);
        }
      }
    });

  }

  /**
   * Returns false for null, an empty string, "no" or "false" in any case, or exactly "0"; anything
   * else is true, so "true", "1" and even "off" all enable.
   */
  private boolean parseEnable(String enable) {
    boolean isEnabled;
    if (enable == null || enable.length() == 0 || "no".equalsIgnoreCase(enable)
        || "false".equalsIgnoreCase(enable) || "0".equals(enable)) {
      isEnabled = false;
    } else {
      isEnabled = true;
    }
    return isEnabled;
  }

  private void dispatchCallback(BaseActivity activity, String callbackId, int errorCode,
      String description) {
    StringBuilder sb = new StringBuilder();
    sb.append("if(window.").append(getNamespace()).append(" && window.")
        .append(getNamespace());
    sb.append(".setRemoteNotificationsEnabledCallback").append(")");
    sb.append("window.").append(getNamespace())
        .append(".setRemoteNotificationsEnabledCallback");
    // errorCode is spliced in as a bare int, while the callback id is quoted and reaches the page
    // as a string such as "2".
    sb.append(".dispatchCompleteEvent").append("(")
        .append(JSONObject.quote(String.valueOf(callbackId))).append(",")
        .append(errorCode);
    // quoted so that the message cannot break out of the script
    sb.append(",").append(JSONObject.quote(String.valueOf(description))).append(");");

    WebPageController webPageController = activity.getWebPageController();
    WebView webView = webPageController.getWebView();
    // The snippet runs in the current page, and its if guard skips it when the bridge object is
    // absent there.
    webView.loadUrl("javascript:" + sb.toString());
    webPageController.hideProgress();
  }

  private void dispatchSuccess(BaseActivity activity, String callbackId) {
    // A null description becomes the quoted text "null", which the script ignores because the 0
    // code marks success.
    dispatchCallback(activity, callbackId, 0, null);
  }

  private void dispatchError(BaseActivity activity, String callbackId, DialogData error) {
    // The service's own code and description are forwarded as they are.
    dispatchCallback(activity, callbackId, error.getCode(), error.getDescription());
  }
}
