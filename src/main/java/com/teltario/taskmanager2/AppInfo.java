/*
 * Holds what the task manager knows about one app or process: labels, icon, package and process
 * names, state flags, memory size, task and user ids, a rank and an active time. Fields are set
 * one by one through the setters after construction, except that the two-argument constructor
 * fills the task id and package name. copy() and clone() produce a separate AppInfo carrying every
 * field. Defaults differ by field: locked starts false, enabled true and rank 0, while everything
 * else holds the Java zero value.
 */
package com.teltario.taskmanager2;

import android.graphics.Bitmap;

public class AppInfo implements Cloneable {
    private String appName;
    private String processName;
    private Bitmap icon;
    private String pkgName;
    private boolean stopped;
    private boolean hidden;
    private boolean locked = false;
    private boolean protectedApp;
    private boolean systemApp;
    private boolean enabled = true;
    private boolean isUpdate;
    private long memorySize;

    public final long getActiveTime() {
		return activeTime;
	}

	private long activeTime;
    private int rank = 0;
    private int taskId;
    private int uid;
    
    public AppInfo() {
    }

    /**
     * Sets the update flag to true, unlike the no-argument constructor, which leaves it false;
     * every other field keeps its default.
     */
    public AppInfo(int id, String name) {
        taskId = id;
        pkgName = name;
        isUpdate = true;
    }

    /**
     * Builds a new AppInfo and assigns all sixteen fields from this one. A null name, process
     * name, icon or package stays null because each of those steps is guarded. A non-null app name
     * or process name is copied into a new String object, the icon goes through
     * Bitmap.createBitmap, and the package name is assigned as the same reference.
     */
    protected AppInfo copy() {
        AppInfo ap = new AppInfo();
        ap.activeTime = this.activeTime;
        if (this.appName != null) {
            ap.appName = String.copyValueOf(this.appName.toCharArray());
        }
        if (this.processName != null)  {
            ap.processName = new String(this.processName);
        }
        if (this.icon != null) {
            ap.icon = Bitmap.createBitmap(this.icon);
        }
        ap.stopped = this.stopped;
        ap.hidden = this.hidden;
        ap.locked = this.locked;
        ap.isUpdate = this.isUpdate;
        ap.memorySize = this.memorySize;
        ap.taskId = this.taskId;
        if (this.pkgName != null) {
            ap.pkgName = this.pkgName;
        }
        ap.protectedApp = this.protectedApp;
        ap.systemApp = this.systemApp;
        ap.enabled = this.enabled;
        ap.rank = this.rank;
        ap.uid = this.uid;
        return ap;
    }

    public final int getRank() {
        return rank;
    }


    public final int getTaskId() {
		return taskId;
	}

    public final boolean isUpdate() {
		return isUpdate;
	}

	public final long getMemorySize() {
		return memorySize;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final boolean isStopped() {
		return stopped;
	}

	public final String getProcessName() {
		return processName;
	}

	public final boolean isProtectedApp() {
		return protectedApp;
	}


	public final boolean isSystemApp() {
		return systemApp;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final int getUid() {
        return uid;
    }

    /**
     * Returns the result of copy() instead of calling Object.clone, so no
     * CloneNotSupportedException can arise and none is declared.
     */
    @Override
    protected Object clone() {
        return copy();
    }

    public final void setActiveTime(long time) {
		this.activeTime = time;
	}

	public final void setMemorySize(long memorySize) {
		this.memorySize = memorySize;
	}

	public final void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final String getAppName() {
		return appName;
	}

	public final Bitmap getIcon() {
		return icon;
	}

	public final String getPkgName() {
		return pkgName;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final void setProtectedApp(boolean protectedApp) {
		this.protectedApp = protectedApp;
	}

	public final void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public final void setProcessName(String processName) {
		this.processName = processName;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	public final void setTaskId(int taskId) {
		this.taskId = taskId;
	}


	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	public final void setUid(int userId) {
		this.uid = userId;
	}
}
