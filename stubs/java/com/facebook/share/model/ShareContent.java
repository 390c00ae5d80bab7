// Stand-in for the Facebook sharing service: the common type of content a ShareDialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
