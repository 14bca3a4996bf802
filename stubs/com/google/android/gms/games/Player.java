// Stand-in for the Play Games player: the signed-in Google account.
package com.google.android.gms.games;

public class Player {
}
