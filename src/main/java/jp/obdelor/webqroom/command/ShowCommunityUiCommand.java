/*
 * Opens the community UI when the page calls showCommunityUI(): the script navigates to
 * show_community_ui, and execute asks the SNS service to show it.
 */
package jp.obdelor.webqroom.command;

import java.util.Map;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.d.DialogData;
import jp.obdelor.webqroom.d.DialogResult;
import jp.obdelor.webqroom.d.PaymentManager;
import jp.obdelor.webqroom.d.SnsService;

public class ShowCommunityUiCommand extends BaseCommand {

  @Override
  public String getPath() {
    return "/show_community_ui";
  }

  @Override
  public String getScript() {
    StringBuilder sb = new StringBuilder();
    sb.append("window.").append(getNamespace()).append(".showCommunityUI");
    sb.append(" = function(){");
    sb.append(" location.href='").append(getScheme()).append("://").append(getPath())
        .append("';");
    sb.append(" };");
    return sb.toString();
  }

  @Override
  public void execute(BaseActivity activity, Map<String, String> params) {
    PaymentManager.getSnsService().showCommunityUi(activity, new SnsService.CommunityCallback() {


      // The result and the error are both ignored, so the page gets no callback and no outcome.
      @Override
      public void onResult(DialogResult dialogResult, DialogData error) {

      }
    });
  }
}
