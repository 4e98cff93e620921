/*
 * Defines an entry point whose body is empty.
 */
package com.norrolix.test;

public class Main {
	public static void main(String args[]) {
	}
}
