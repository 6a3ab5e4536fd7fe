/*
 * Opens the bank UI when the page calls showBankUI(): the script navigates to show_bank_ui, and
 * execute asks the SNS service to show it, then refreshes the balance once it completes.
 */
package jp.obdelor.webqroom.command;

import java.util.Map;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.d.DialogData;
import jp.obdelor.webqroom.d.PaymentManager;
import jp.obdelor.webqroom.d.PaymentResultCallback;
import jp.obdelor.webqroom.d.ResultStatus;

public class ShowBankUiCommand extends BaseCommand {

  @Override
  public String getPath() {
    return "/show_bank_ui";
  }

  @Override
  public String getScript() {
    StringBuilder sb = new StringBuilder();
    sb.append("window.").append(getNamespace()).append(".showBankUI = ");
    sb.append("function(){");
    sb.append(" location.href='").append(getScheme()).append("://").append(getPath())
        .append("';");
    sb.append(" };");
    return sb.toString();
  }

  @Override
  public void execute(final BaseActivity activity, Map<String, String> params) {
    PaymentManager.getSnsService().showBankUi(activity, new PaymentResultCallback() {


      @Override
      public void onComplete(ResultStatus status, DialogData error) {
        // The balance is refreshed whatever the status; both status and error are otherwise
        // ignored, and nothing is sent back to the page.
        activity.getWebPageController().refreshBalance();
      }
    });

  }

}
