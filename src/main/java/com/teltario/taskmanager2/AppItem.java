package com.teltario.taskmanager2;

import android.graphics.Bitmap;

public final class AppItem extends AppInfo
  implements Cloneable, Comparable
{
  public AppItem()
  {
  }

  public AppItem(int paramInt, String paramString)
  {
    super(paramInt, paramString);
  }

  /**
   * Builds a new AppItem field by field instead of calling super.clone. Strings are copied into
   * new instances and the icon goes through Bitmap.createBitmap.
   */
  protected final AppItem copyItem()
  {
    AppItem localAppItem = new AppItem();
    localAppItem.setActiveTime(getActiveTime());
    if (getAppName() != null)
      localAppItem.setAppName(String.copyValueOf(getAppName().toCharArray()));
    if (getProcessName() != null)
      localAppItem.setProcessName(String.copyValueOf(getProcessName().toCharArray()));
    if (getIcon() != null)
      localAppItem.setIcon(Bitmap.createBitmap(getIcon()));
    localAppItem.setStopped(isStopped());
    localAppItem.setHidden(isHidden());
    localAppItem.setSystemApp(isSystemApp());
    localAppItem.setLocked(isLocked());
    localAppItem.setEnabled(isEnabled());
    localAppItem.setUpdate(isUpdate());
    localAppItem.setMemorySize(getMemorySize());
    localAppItem.setTaskId(getTaskId());
    if (getPkgName() != null)
      localAppItem.setPkgName(String.copyValueOf(getPkgName().toCharArray()));
    localAppItem.setProtectedApp(isProtectedApp());
    localAppItem.setRank(getRank());
    localAppItem.setUid(getUid());
    return localAppItem;
  }

  protected final AppInfo copy()
  {
    return copyItem();
  }

  /**
   * clone and copy both return copyItem's result.
   */
  protected final Object clone()
  {
    return copyItem();
  }

  /**
   * Orders by app name, ignoring case. The app names of both items must be non-null.
   */
  public final int compareTo(Object paramObject)
  {
    AppItem localAppItem = (AppItem)paramObject;
    return getAppName().compareToIgnoreCase(localAppItem.getAppName());
  }
}
