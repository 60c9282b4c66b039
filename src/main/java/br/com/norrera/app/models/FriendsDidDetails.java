/*
 * Holds a friend count and a list of User friends, with no behavior.
 */
package br.com.norrera.app.models;

import java.util.ArrayList;

public class FriendsDidDetails {
	public int count;
	public ArrayList<User> friends;
}
