package jp.obdelor.webqroom.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.obdelor.webqroom.command.Command;

/**
 * The commands the page can call.
 */
public class CommandRegistry {
    private final List<Command> commands = new ArrayList<Command>();

    public void add(final Command command) {
        commands.add(command);
    }

    /**
     * @return the command for scheme and path, null when none is registered
     */
    public Command find(final String scheme, final String path) {
        for (Command command : commands) {
            if (command.getScheme().equals(scheme) && command.getPath().equals(path)) {
                return command;
            }
        }
        return null;
    }

    public List<Command> getAll() {
        return Collections.unmodifiableList(commands);
    }
}
