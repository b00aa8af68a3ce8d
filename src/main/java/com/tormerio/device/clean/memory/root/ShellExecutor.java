/*
 * Runs a fixed command from RootCommand and collects its standard output line by line. execute
 * returns null only when the process cannot be started; a read error keeps the lines read so far,
 * and the process is always closed through RootChecker.closeProcess.
 */
package com.tormerio.device.clean.memory.root;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public final class ShellExecutor {

    public enum RootCommand {
        /**
         * The args array is passed to exec as the argument vector, so no shell parses it.
         */
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        String[] args;
        private RootCommand(String[] targ1) {
            this.args = targ1;
        }
    }

    public static ArrayList<String> execute(RootCommand command) {
        ArrayList<String> output = new ArrayList<String>();
        Process asRoot;
        try {
            asRoot = Runtime.getRuntime().exec(command.args);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter stdin = new BufferedWriter(new OutputStreamWriter(asRoot.getOutputStream()));
        BufferedReader stdout = new BufferedReader(new InputStreamReader(asRoot.getInputStream()));
        try {
            // Reading stops at end of stream, which arrives once the command closes its output.
            while (true) {
                String line = stdout.readLine();
                if (line == null) {
                    break;
                }
                output.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            RootChecker.closeProcess(asRoot);
        }
        new StringBuilder("--> Full response was: ").append(output);
        return output;
    }
}
