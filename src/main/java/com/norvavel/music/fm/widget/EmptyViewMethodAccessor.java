/*
 * Declares two setters for an empty-state view, one public and one internal, for implementations
 * to provide.
 */
package com.norvavel.music.fm.widget;

import android.view.View;

/** 
 * 空视图设置接口  
 */  
public interface EmptyViewMethodAccessor {  
   
  void setEmptyView(View emptyView);  
   
  /** 
   * @param emptyView 
   */  
  void setEmptyViewInternal(View emptyView);  
}
