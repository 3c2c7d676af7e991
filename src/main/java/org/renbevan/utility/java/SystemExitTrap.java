package org.renbevan.utility.java;

import java.security.Permission;

/**
 * Traps calls to {@link System#exit(int)}.
 */
public class SystemExitTrap extends SecurityManager {
  /**
   * The manager in place before installation; may be null.
   */
  private final SecurityManager securityManager;
  private final String exceptionMessage;

  /**
   * The return value of {@link System#getSecurityManager()} is required so that the state of the
   * system's handling can be restored to the prior System.getSecurityManager() state once the trap
   * is triggered, and so that other security checks can be passed to the original
   * SecurityManager.
   * 
   * @param securityManager The value of {@link System#getSecurityManager()} prior to it being
   *          changed.
   * @param exceptionMessage The message of an exception thrown in response to a call to
   *          {@link System#exit(int)}.
   * @see SecurityManager#checkPermission(Permission)
   * @see System#exit(int)
   */
  public SystemExitTrap(SecurityManager securityManager, final String exceptionMessage) {
    this.securityManager = securityManager;
    this.exceptionMessage = exceptionMessage;
  }

  /**
   * Installs a 'trap' to intercept a call to {@link System#exit(int)} that restores the prior
   * security manager and throws an exception with the exceptionMessage.
   * 
   * @param exceptionMessage Message to be used in thrown exception.
   */
  public static void installTrap(final String exceptionMessage) {
    System.setSecurityManager(new SystemExitTrap(System.getSecurityManager(), exceptionMessage));
  }

  @Override
  public void checkPermission(Permission permission) {
    // An exit check has the name "exitVM.<status>", so contains matches any status.
    if (permission.getName().contains("exitVM")) { // System#exit is called.
      // Restores the prior manager before throwing, so this instance traps only one exit.
      System.setSecurityManager(this.securityManager); // Reestablish prior SecurityManager.
      throw new RuntimeException(getExceptionMessage());
    }
    // With no prior manager, all other permissions are allowed.
    if (this.securityManager != null) { // Pass the buck to the original SecurityManger.
      this.securityManager.checkPermission(permission);
    }
  }

  protected String getExceptionMessage() {
    if (this.exceptionMessage != null) {
      return this.exceptionMessage;
    }
    return "Throwing exception to trap System#exit call.";
  }

}
