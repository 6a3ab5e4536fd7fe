/*
 * Lets the page place the native balance button: showBalanceButton(rect) sends a four-element
 * array as left, top, width and height in the fragment, or a bare URL otherwise. execute either
 * positions the button or shows the default one, and onAttach hides it whenever a page starts
 * loading.
 */
package jp.obdelor.webqroom.command;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.Map;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.GameWebViewClient;
import jp.obdelor.webqroom.WebPageController;

public class ShowBalanceButtonCommand extends BaseCommand {

  private static final String TAG = ShowBalanceButtonCommand.class.getSimpleName();

  @Override
  public String getPath() {
    return "/show_balance_button";
  }

  @Override
  public String getScript() {
    StringBuilder sb = new StringBuilder();
    sb.append("window.").append(getNamespace()).append(".showBalanceButton");
    // Anything other than an array of exactly four entries sends no coordinates, which leads
    // execute to the default button.
    sb.append(" = function(rect){ if(rect instanceof Array && rect.length == 4){");
    sb.append("   location.href='").append(getScheme()).append("://").append(getPath())
        .append("#left=' + rect[0] +");
    sb.append(" '&top=' + rect[1] + '&width=' + rect[2] + '&height=' + rect[3];");
    sb.append(" }else{");
    sb.append("  location.href='").append(getScheme()).append("://").append(getPath())
        .append("';");
    sb.append(" }");
    sb.append("};");
    return sb.toString();
  }

  @Override
  public void onAttach(final BaseActivity activity) {
    super.onAttach(activity);
    final WebPageController page = activity.getWebPageController();
    // A listener hides the button at each page start, so a page must call showBalanceButton again
    // to bring it back.
    page.addPageListener(new GameWebViewClient.NoOpPageListener() {

      @Override
      public void onPageStarted(WebView view, String url, Bitmap icon) {
        page.hideBalanceButton();
      }

    });
  }

  @Override
  public void execute(BaseActivity activity, Map<String, String> params) {
    // A missing or non-numeric value makes parseInt throw NumberFormatException, which it also
    // does for null, and the value stays 0.
    int left = 0;
    try {
      left = Integer.parseInt(params.get("left"));
    } catch (NumberFormatException e) {
    }

    int top = 0;
    try {
      top = Integer.parseInt(params.get("top"));
    } catch (NumberFormatException e) {
    }

    int width = 0;
    try {
      width = Integer.parseInt(params.get("width"));
    } catch (NumberFormatException e) {
    }

    int height = 0;
    try {
      height = Integer.parseInt(params.get("height"));
    } catch (NumberFormatException e) {
    }
    // All four values must be strictly positive; for example left=0, top=10, width=50, height=20
    // falls back to the default button, as does a call with no rect.
    if (left > 0 && top > 0 && width > 0 && height > 0) {
      activity.getWebPageController().showBalanceButton(left, top, width, height);
    } else {
      activity.getWebPageController().showDefaultBalanceButton();
    }
  }

}
