/*
 * Lets the page crash the app on purpose: the injected script adds testCrashReport to the shared
 * JS object, which navigates to this command's scheme URL, and execute then throws a
 * RuntimeException.
 */
package jp.obdelor.webqroom.command;

import java.util.Map;

import jp.obdelor.webqroom.BaseActivity;

public class CrashReportCommand extends ApiHandler {

  @Override
  public String getPath() {
    return "/test_crash_report";
  }

  @Override
  public String getScript() {
    StringBuilder sb = new StringBuilder();
    // The object is created only when absent, so functions other handlers put there are kept.
    sb.append("if(!window.").append(getJsObjectName()).append(")");
    sb.append("{window.").append(getJsObjectName()).append("={};}");
    sb.append("window.").append(getJsObjectName()).append(".testCrashReport=function(){location.href='")
        .append(getScheme()).append("://").append(getPath()).append("';}");
    return sb.toString();
  }

  @Override
  public void execute(BaseActivity activity, Map<String, String> params) {
    throw new RuntimeException("Crash!!!");
  }
}
