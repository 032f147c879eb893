// Stand-in for the Xiaomi push SDK's MiPushCommandMessage (com.xiaomi.mipush.sdk): the result of a
// command (register, set-alias, ...) as handed to PushMessageReceiver; result code 0 is success.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private String command;
    private List<String> commandArguments;
    private long resultCode;
    private String reason;

    public String getCommand() { return command; }
    public List<String> getCommandArguments() { return commandArguments; }
    public long getResultCode() { return resultCode; }
    public String getReason() { return reason; }
    public void setCommand(String command) { this.command = command; }
    public void setCommandArguments(List<String> commandArguments) { this.commandArguments = commandArguments; }
    public void setResultCode(long resultCode) { this.resultCode = resultCode; }
}
