/*
 * Gives the page sound control through three functions, load, play and stop, each of which
 * navigates to sound with a type and its arguments in the fragment. execute reads type, name and
 * volume and forwards them to the SoundPlayer singleton: load takes a comma-separated list of
 * names, stop takes nothing, and play takes one name and a volume.
 */
package jp.obdelor.webqroom.command;

import java.util.Map;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.SoundPlayer;

public class SoundCommand extends ApiHandler {

  private static String TAG = SoundCommand.class.getSimpleName();

  @Override
  public String getPath() {
    return "/sound";
  }

  @Override
  public String getScript() {
    StringBuilder sb = new StringBuilder();
    // The shared object is created only when absent, but sound is replaced with a new object on
    // every injection.
    sb.append("   if (!window.").append(getJsObjectName()).append(") {");
    sb.append("window.").append(getJsObjectName()).append("={}; }");
    sb.append("window.").append(getJsObjectName()).append(".sound={};");
    sb.append("window.").append(getJsObjectName()).append(".sound.load = function() {");
    sb.append("  var names = Array.prototype.slice.call(arguments);");
    sb.append("  if (names.length > 0) {");
    // Joining an array to a string separates it with commas, so load('a','b') sends name=a,b,
    // which execute splits back into two names.
    sb.append("    location.href='").append(getScheme()).append("://").append(getPath())
        .append("#type=load&name=' + names;");
    sb.append("  }");
    sb.append("};");
    sb.append("window.").append(getJsObjectName()).append(".sound.play = function(name,volume) {");
    // An omitted volume defaults to 1.0 before it is put into the URL.
    sb.append("if (typeof volume === 'undefined') {volume=1.0}");
    sb.append("  location.href='").append(getScheme()).append("://").append(getPath())
        .append("#type=play&name=' + name + '&volume=' + volume;");
    sb.append("};");
    sb.append("window.").append(getJsObjectName()).append(".sound.stop = function() {");
    sb.append("if (typeof volume === 'undefined') {volume=1.0}");
    sb.append("  location.href='").append(getScheme()).append("://").append(getPath())
        .append("#type=stop';");
    sb.append("};");

    return sb.toString();
  }

  @Override
  public void execute(BaseActivity activity, Map<String, String> params) {

    String type = params.get("type");

    // A missing or empty type does nothing at all.
    if (type == null || type.length() == 0) {
      return;
    }

    String names = params.get("name");
    String volumeValue = params.get("volume");
    // The volume stays 1.0 when it is absent, empty or unparseable.
    float volume = 1.0f;
    if (volumeValue != null && volumeValue.length() > 0) {
      try {
        volume = Float.parseFloat(volumeValue);
      } catch (NumberFormatException e) {
        // keep the default volume
      }
    }

    SoundPlayer sp = SoundPlayer.getInstance();
    // Any type other than load or stop is treated as play, even an unknown one.
    if (type.equals("load")) {
      if (names != null && names.length() != 0) {
        sp.load(activity, names.split(","));
      }
    } else if (type.equals("stop")) {
      sp.stop();
    } else {
      sp.play(activity, names, volume);
    }
  }
}
