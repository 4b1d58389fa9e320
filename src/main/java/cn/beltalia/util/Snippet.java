/*
 * Declares an empty main entry point that does nothing when run.
 */
package cn.beltalia.util;

public class Snippet {
	public static void main(String[] args) {
	}
}
