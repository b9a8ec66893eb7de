// Stand-in for the host's action-listener type.
package com.ibm.usmi.services;

/**
 * Hears the outcome of an action.
 */
public interface IActionListener {
}
