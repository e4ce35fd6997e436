// Stand-in for the host server's password manager failure.
package com.wm.passman;

public class PasswordManagerException extends Exception {
}
