/*
 * Contract for a view that shows MultiplexImage items from a chosen index and exposes its
 * position, Context and Intent.
 */
package com.solvitix.upun.select.view;

import android.content.Context;
import android.content.Intent;

import com.solvitix.upun.select.MultiplexImage;

import java.util.List;

public interface ImageBrowseView {

	public void setImageBrowse(List<MultiplexImage> data, int selectImageIndex);
	
	
	public int getPosition();
	

	public Context getMyContext();
	
	public Intent getDataIntent();
}
