/*
 * Concrete AppInfo used as a list entry that can be duplicated and sorted. copyItem builds a new
 * AppItem field by field through AppInfo's getters and setters, and both clone and copy return its
 * result. compareTo orders items by app name, ignoring case.
 */
package com.teltario.taskmanager2;

import android.graphics.Bitmap;

public final class AppItem extends AppInfo
  implements Cloneable, Comparable
{
  public AppItem()
  {
  }

  public AppItem(int id, String name)
  {
    super(id, name);
  }

  /**
   * String fields get new String objects through copyValueOf. A null app name, process name,
   * package name or icon is skipped, so that field is left unset in the copy rather than copied.
   */
  protected final AppItem copyItem()
  {
    AppItem item = new AppItem();
    item.setActiveTime(getActiveTime());
    if (getAppName() != null)
      item.setAppName(String.copyValueOf(getAppName().toCharArray()));
    if (getProcessName() != null)
      item.setProcessName(String.copyValueOf(getProcessName().toCharArray()));
    if (getIcon() != null)
      item.setIcon(Bitmap.createBitmap(getIcon()));
    item.setStopped(isStopped());
    item.setHidden(isHidden());
    item.setSystemApp(isSystemApp());
    item.setLocked(isLocked());
    item.setEnabled(isEnabled());
    item.setUpdate(isUpdate());
    item.setMemorySize(getMemorySize());
    item.setTaskId(getTaskId());
    if (getPkgName() != null)
      item.setPkgName(String.copyValueOf(getPkgName().toCharArray()));
    item.setProtectedApp(isProtectedApp());
    item.setRank(getRank());
    item.setUid(getUid());
    return item;
  }

  protected final AppInfo copy()
  {
    return copyItem();
  }

  protected final Object clone()
  {
    return copyItem();
  }

  /**
   * Needs an AppItem argument and non-null app names on both sides. Sorting "Beta", "alpha" and
   * "gamma" gives "alpha", "Beta", "gamma".
   */
  public final int compareTo(Object object)
  {
    AppItem item = (AppItem)object;
    return getAppName().compareToIgnoreCase(item.getAppName());
  }
}
