// Stand-in for the credential-protocol library's session on the credential applet.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * An established session: commands run in the selection it was opened with.
 */
public interface Session {

    <T> CommandResult<T> execute(Command<T> command);

    void reSelect(SessionParameters parameters) throws SessionException;

    SelectionResult selectionResult();

    void close();

    boolean isOpen();
}
