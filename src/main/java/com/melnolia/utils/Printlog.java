/*
 * Prints each message to standard output as "reference:: message".
 */
package com.melnolia.utils;

public class Printlog {

  public static void PrintMessage(String reference, String message) {
      System.out.println(reference + ":: " + message);
  }
}
