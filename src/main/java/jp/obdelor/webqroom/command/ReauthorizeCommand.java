/*
 * Lets the page trigger reauthorization: the script defines reauthorize(redirectURL), which
 * navigates here with the URL-encoded redirect in the fragment. execute asks the activity to
 * reauthorize, reloads the page on success and shows a toast with the error description on
 * failure.
 */
package jp.obdelor.webqroom.command;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import java.util.Map;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.ResourceIds;
import jp.obdelor.webqroom.callback.CallbackRegistry.ReauthorizeListener;
import jp.obdelor.webqroom.d.DialogData;

public class ReauthorizeCommand extends BaseCommand {

  private static final String TAG = ReauthorizeCommand.class.getSimpleName();

  /**
   * Decides whether a blocking progress dialog is shown during reauthorization; the no-argument
   * constructor sets it to true.
   */
  private boolean showProgress;

  public ReauthorizeCommand() {
    this(true);
  }

  public ReauthorizeCommand(boolean showProgress) {
    this.showProgress = showProgress;
  }

  @Override
  public String getPath() {
    return "/reauthorize";
  }

  @Override
  public String getScript() {
    StringBuilder sb = new StringBuilder();
    sb.append("window.").append(getNamespace()).append(".reauthorize");
    sb.append(" = function(redirectURL){location.href='").append(getScheme()).append("://");
    sb.append(getPath()).append("#url=' + encodeURIComponent(redirectURL);");
    sb.append("};");
    return sb.toString();
  }

  @Override
  public void execute(final BaseActivity activity, Map<String, String> params) {
    // The dialog is created even when showProgress is false, but it is shown and dismissed only
    // when the flag is set.
    final ProgressDialog progressDialog = new ProgressDialog(activity);
    if (showProgress) {
      progressDialog.setCancelable(false);
      progressDialog.setMessage(activity.getString(ResourceIds.Dialogs.Dialogs_16));
      progressDialog.show();
    }

    activity.reauthorize(new ReauthorizeListener() {

      @Override
      public void onSuccess(String result) {
        if (showProgress) {
          dismissSafely(progressDialog);
        }
        // A successful reauthorization reloads the current page rather than returning a result to
        // script.
        activity.getWebPageController().reloadPage();
      }


      @Override
      public void onFailure(DialogData error) {
        if (showProgress) {
          dismissSafely(progressDialog);
        }
        Toast.makeText(activity, error.getDescription(), Toast.LENGTH_SHORT).show();
      }

    });
  }

  /**
   * Tolerates null, and any Throwable from dismiss is swallowed so that a late listener callback
   * cannot propagate it.
   */
  private void dismissSafely(Dialog dialog) {
    if (dialog != null) {
      try {
        dialog.dismiss();
      } catch (Throwable e) {
        // failures while dismissing are ignored
      }
    }
  }

}
