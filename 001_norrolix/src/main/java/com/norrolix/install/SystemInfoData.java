/*
 * Declares an empty class with no fields or methods.
 */
package com.norrolix.install;

public class SystemInfoData {

}
