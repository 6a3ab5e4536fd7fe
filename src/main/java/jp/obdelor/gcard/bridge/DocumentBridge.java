/*
 * Gives the page a JavaScript function that navigates to this command's URL with the document name
 * in the fragment. Execute then passes that name on to the platform's document screen.
 */
package jp.obdelor.gcard.bridge;

import com.mobage.android.social.common.Service;

import java.util.Map;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.command.BaseCommand;

/**
 * sphybrid.showDocument(name): shows the platform's document of that name.
 */
public class DocumentBridge extends BaseCommand {

    @Override
    public String getPath() {
        return "/show_document";
    }

    @Override
    public String getScript() {
        // For example, showDocument('terms') sets location to
        // "<scheme>:///show_document#name=terms". GameWebViewClient matches the path
        // "/show_document", and parseParams decodes the fragment back into name=terms.
        return "window." + getNamespace() + ".showDocument=function(name){location.href='"
                + getScheme() + "://" + getPath() + "#name=' + encodeURIComponent(name);};";
    }

    @Override
    public void execute(final BaseActivity activity, final Map<String, String> params) {
        Service.showDocument(params.get("name"));
    }
}
