/*
 * Keeps a singleton that turns the process lists held by RunningState into a filtered widget list,
 * mItems, with a parallel per-row memory list, mItemsMemory, and kills background processes on
 * request. getInstance loads the locked-package list and the XML package filters, then registers
 * the instance with RunningState through resume(this). RunningState later calls onRefreshUi, which
 * rebuilds the rows, recomputes used memory and then notifies the listeners. Locked packages are
 * stored in the "LockedItems" preference and are never killed. The close methods lower the
 * used-memory figure kept as an int in the "memUsed" preference.
 */
package com.teltario.taskwidget;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.internal.util.MemInfoReader;
import com.teltario.taskwidget.RunningState.BaseItem;
import com.teltario.taskwidget.RunningState.MergedItem;
import com.teltario.taskwidget.TaskUtilis.OnUpdateDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TaskWidgetDataUtils implements TaskUtilis.OnRefreshUiListener{
	
    // static variable
    private static TaskWidgetDataUtils sInstance = null;
	
	// member variable
    private Context mContext;
    private RunningState mState;
    /**
     * Index-aligned with mItemsMemory: entry i there is the memory of row i here, so every removal
     * drops the same index from both lists.
     */
    private ArrayList<MergedItem> mItems = new ArrayList<MergedItem>();
    private ArrayList<Double> mItemsMemory = new ArrayList<Double>();
    /**
     * Filled by getWhiteList from the raw XML; both lists stay null if parsing throws, and
     * checkPackage then skips that filter.
     */
    private ArrayList<String>packageList;
    private ArrayList<String>prefixPackageList;
    private boolean allServiceFilter = false;
    byte[] mBuffer =new byte[1024];
    private ArrayList<TaskUtilis.OnUpdateDataListener> m_ListenerList=new ArrayList<TaskUtilis.OnUpdateDataListener>();
    /**
     * Last lists returned by RunningState, compared by reference in refreshItems to detect a new
     * snapshot.
     */
    private ArrayList<MergedItem> mItems_background;
    private ArrayList<MergedItem> mItems_current;
    /**
     * Package names the user has locked; canForceStop is false for these, so no close method kills
     * them.
     */
    private ArrayList<String> mLockedList=new ArrayList<String>();
    /**
     * These start at -1 so the first refreshMemory call always sees a change, because availMem is
     * clamped to zero or more.
     */
    int mLastNumBackgroundProcesses = -1;
    int mLastNumForegroundProcesses = -1;
    int mLastNumServiceProcesses = -1;
    long mLastBackgroundProcessMemory = -1;
    long mLastForegroundProcessMemory = -1;
    long mLastServiceProcessMemory = -1;
    long mLastAvailMemory = -1;
    double memTotal = 0;
    /**
     * Copied from MemoryInfo.secondaryServerThreshold on each refreshMemory call.
     */
    long SECONDARY_SERVER_MEM;
    
    
	/**
	 * Private so the only instance comes from getInstance, which also runs the setup steps.
	 */
	private TaskWidgetDataUtils(Context _context){
		this.mContext = _context;
		
	}
	/**
	 * Duplicates are rejected by contains, so a listener registered twice is still notified once
	 * per refresh.
	 */
	public void AddUpdateDataListener(OnUpdateDataListener aListener)
	{
		if (!this.m_ListenerList.contains(aListener)) {
			m_ListenerList.add(aListener);
		}
		
	}
	/**
	 * Scales the TaskUtilsInterface figure by 1024*1024; a value of 300 gives 314572800, which
	 * refreshMemory subtracts from MemInfoReader.getTotalSize().
	 */
	public long getAvailableMemory(){
		TaskUtilsInterface sUtils = TaskUtilsInterface.getInstance(mContext);
		return sUtils.getAvailableMemory()*1024*1024;
		
	}
	/**
	 * Kills killable background packages first, then stores used memory as total megabytes minus
	 * both arguments. With a total of 2048, startMemory 500 and dmMemory 100, it stores 1448. The
	 * result comes from TaskUtilsInterface.boost, and the freed amount from doMemClean is not
	 * used.
	 */
	public long boost(long startMemory,long dmMemory){
		TaskUtilsInterface sUtils = TaskUtilsInterface.getInstance(mContext);
		double memuse;
		//clean the tasks that can be stopped first
        doMemClean();
		
		memuse = getMemTotal() - (startMemory + dmMemory);
		setMemUsed(memuse);
		return sUtils.boost(startMemory,dmMemory);
	}
	
	 /**
	  * Only the first call builds the instance with its context, loads the lists and registers
	  * with RunningState; later calls ignore their argument.
	  */
	 public static TaskWidgetDataUtils getInstance(Context context)
	    {
	        if (sInstance == null) {
	            sInstance = new TaskWidgetDataUtils(context);
	            sInstance.initialState();
	            sInstance.ResumeStateData();
	        }

	        return sInstance;
	    }
	 /**
	  * True once getInstance has created the instance.
	  */
	 public static boolean IsInstanceExist(){
		 return sInstance==null?false:true;
	 }
	 
	 /**
	  * Loads the locked list before the filters; both must be ready before RunningState delivers
	  * its first refresh into refreshItems.
	  */
	 public void initialState(){	
		 initLockedList();
		 getWhiteList();
	 }
	 
	 /**
	  * Passing this makes RunningState call back into onRefreshUi; always returns 0.
	  */
	 public int ResumeStateData(){
		 mState = RunningState.getInstance(mContext);
	     mState.resume(this);
	     
		 return 0;
	 }
	/**
	 * Fetches RunningState itself when ResumeStateData has not run, but this path does not
	 * register the callback.
	 */
	public void updateNow(int arg) {
	    if(mState == null){
	    	mState = RunningState.getInstance(mContext);
	    }
		mState.updateNow(arg);
	}
	
	/**
	 * Does nothing before RunningState has been obtained.
	 */
	public void WaitForData() {
		if(mState != null)
		  mState.waitForData();
		
	}
	
	/**
	 * Reads the raw system_process resource. On any exception it logs, and the filter fields keep
	 * their earlier values, which are null on the first run. The finally block closes the stream
	 * in every case.
	 */
	public void getWhiteList(){
		InputStream data = mContext.getResources().openRawResource(R.raw.system_process);
			try {
				DomParseXml.readPackageFilters(data);
				packageList= DomParseXml.getPackageFilter();
				prefixPackageList = DomParseXml.getPrefixPackageFilter();
				allServiceFilter = DomParseXml.getAllServiceFilter();
			} catch (Exception e) {
				
				Log.d("TaskManager.TaskWidgetDataUtils",e.getMessage());
			} finally {
				try {
					data.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
	}
	

	/**
	 * Returns true only for a launchable, non-IME package with a uid other than the system's that
	 * neither filter list matches. Missing package info or process gives false.
	 */
	boolean checkPackage(RunningState.MergedItem item) {   		
        PackageManager pm = mContext.getPackageManager();
            BaseItem base_item = item;
			// Fills missing package info and label from the row's process, after ensureLabel has
			// loaded them through the PackageManager.
			if (base_item.mPackageInfo == null) {
				if (base_item instanceof MergedItem) {
					item.mProcess.ensureLabel(pm);
					item.mPackageInfo = item.mProcess.mPackageInfo;
					item.mDisplayLabel = item.mProcess.mDisplayLabel;
				}
			}
			String packageName;
			int uid;
			// A null mPackageInfo or mProcess throws here; the catch turns that into false, so
			// such rows never reach the widget.
			try{
				packageName = item.mPackageInfo.packageName;
                uid = item.mProcess.mUid;
			}
			catch(Exception e){
				Log.e("TaskManager.TaskWidgetDataUtils",e.toString());
				return false;
			}
            {
            
            // Exact-name filter: any package equal to an entry is rejected.
            if (packageList != null) {
            	for(String filter:packageList){
            		if (packageName.equals(filter)) {
            			return false;
            		}
            	}
            }
	
            // Despite the list's name, this is a substring test: an entry "com.a" rejects both
            // "com.abc" and "x.com.a.y".
            if (prefixPackageList != null) {
            	for(String filter:prefixPackageList){
            		if (packageName.contains(filter)) {
            			Log.d("TaskManager.TaskWidgetDataUtils", "----second filter packageName = " + packageName);
            			return false;
            		}
            	}
            }
            }

			// The package must also have a launcher intent, must not provide an input method, and
			// must not run under the system uid.
			if(!isIME(packageName) && pm.getLaunchIntentForPackage(packageName) != null && uid != Process.SYSTEM_UID){
                return true;
            }
            else {
                return false;
            }
 	}
	
    /**
     * Reads up to three running tasks but checks only the top one. When this app's own package is
     * on top (the widget's case), it checks the second task instead. An empty or null task list
     * gives false.
     */
    public boolean isForeground(String packagename){
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> list = am.getRunningTasks(3);
        if (list != null && list.size() > 0) {
            RunningTaskInfo taskinfo = list.get(0);
            ComponentName componentName = taskinfo.topActivity;
            if (componentName.getPackageName().equals(mContext.getPackageName())) {
                //when "task widget" show on the screen, it will be considered as the top activity, 
                //so we get the second task in this case
                if (list.size() > 1) {
                    RunningTaskInfo taskinfo2 = list.get(1);
                    ComponentName componentName2 = taskinfo2.topActivity;
                    Log.d("TaskManager.TaskWidgetDataUtils", "isForeground 2 " + componentName2.getPackageName());        
                    if (componentName2.getPackageName().equals(packagename)) {
                        return true;
                    }
                }
            } else {
                if (componentName.getPackageName().equals(packagename)) {
                    Log.d("TaskManager.TaskWidgetDataUtils", "isForeground " + componentName.getPackageName());        
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * True when the package provides any installed input method, not only the default one.
     */
    private boolean isIME(String packagename){
        boolean isIME = false;
        String defaultIMI= Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);        
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
        List<InputMethodInfo> inputMethInfoLst = imm.getInputMethodList();        
        
        for (InputMethodInfo imi : inputMethInfoLst) {             
            if (imi.getPackageName().equals(packagename)) {
                isIME = true;
                return isIME;
            }
        }
        return isIME;
    }
    
	/**
	 * Every package not in the locked list may be killed.
	 */
	public boolean canForceStop(String packageName){
		return mLockedList.contains(packageName)?false:true;		
	}
	
	/**
	 * Parses the ';'-joined "LockedItems" preference. Entries equal to "null" are dropped, because
	 * addOrRemoveLockItem stores strings such as "null;com.a;com.b", which split into "null",
	 * "com.a" and "com.b".
	 */
	private void initLockedList(){
		SharedPreferences settings = mContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
    	String itemNames = settings.getString("LockedItems", null);
    	if (mLockedList != null) {
    		mLockedList.clear();
    	}
    	// The list is replaced with a new instance, so earlier references to the old list no
    	// longer see changes.
    	mLockedList=new ArrayList<String>();
        if (itemNames != null) {
	        String[] target_packages = itemNames.split(";");
	        for(String target_package : target_packages){
	        	if(!target_package.equals("null")){
	        		Log.d("TaskManager.TaskWidgetDataUtils", "initial add mLockedList : " + target_package);
	        		mLockedList.add(target_package);
	        	}
	        }
        }
	}
	/**
	 * Toggles the package: unlocked packages become locked and locked ones are unlocked. The whole
	 * list is then written back to the preference.
	 */
	public void addOrRemoveLockItem(String packageName){
		if(canForceStop(packageName)){
			mLockedList.add(packageName);
			Log.d("TaskManager.TaskWidgetDataUtils", "mLockedList add : " + packageName);
		}
		else{
			mLockedList.remove(packageName);
			Log.d("TaskManager.TaskWidgetDataUtils", "mLockedList remove : " + packageName);
		}
		
		// Concatenating onto null yields "null;pkg1;pkg2". An empty list stores null, which
		// initLockedList reads as no locked items.
		String lockedItems = null;
		for (String item : mLockedList) {
			lockedItems += (";" + item);
		}
		TaskUtilis.setPrefSetting(mContext, "LockedItems", lockedItems);
		
		
	}
	/*******************************************************
	 ** Name: getMemUsed 
	 ** Input: 
	 ** Return:Double
	 ** Descripition: get the used memory.
	 *******************************************************/
	public double getMemUsed(){
		SharedPreferences settings = mContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
    	// Stored as an int, so the value has no fraction; 0 is returned when nothing has been
    	// saved.
    	double memUsed = settings.getInt("memUsed", 0);
    	Log.d("arica", "get memUsed=" + memUsed);
    	
    	return memUsed;
	}
	public void setMemUsed(double memUsed){   
    	// The cast truncates, so 1447.9 is stored as 1447.
    	TaskUtilis.setPrefSetting(mContext, "memUsed", (int)memUsed);
    	Log.d("arica", "set memUsedStr=" + memUsed);
    }
	
	public double getMemTotal(){
    	MemInfoReader memInfoReader = new MemInfoReader();
    	memInfoReader.readMemInfo();
    	// The long division by 1024 twice happens before conversion to double, so partial
    	// megabytes are dropped.
    	double totalMB = memInfoReader.getTotalSize()/1024/1024;
    	
    	return totalMB;
	}    
	
	public ArrayList<Double> getMemoryData()
	{
		 
        // Returns the live list, not a copy; refreshItems later clears and refills this same
        // object, and the lock only covers the null check.
        synchronized (mState.mLock) { 
        	if(mItemsMemory == null){
    			mItemsMemory = new ArrayList<Double>();
    		}
		    return mItemsMemory;
		 }
	}
	
	public ArrayList<MergedItem> getWidgetData()
	{
		 
        // Same live-list rule as getMemoryData; row i here matches entry i there.
        synchronized (mState.mLock) { 
        	if(mItems == null){
    			mItems = new ArrayList<MergedItem>();
    		}
		    return mItems;
		 }
	}
	
	/**
	 * Returns -1 when the index falls outside either list. Otherwise it kills the package, lowers
	 * the stored used memory by that row's figure, removes the row from both lists and returns 0.
	 * With memUsed 1500 and an entry of 120.5, 1379.5 is computed and 1379 stored.
	 */
	public int closeSingleTask(int index){
		int result = -1;
		
		if((mItems == null) || (mItemsMemory == null)  || (index < 0) || (index >= mItems.size()) || (index >= mItemsMemory.size())){
		} else {
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			MergedItem item = mItems.get(index);
			am.killBackgroundProcesses(item.mPackageInfo.packageName);
			Log.d("arica","==<<<<<= closeSingleTask ===");

			
			double dm = mItemsMemory.get(index);
			Log.d("arica", "=== closeSingleTask -- dm ===" + dm);
			double memused = getMemUsed()- dm;
			Log.d("arica", "=== closeSingleTask -- new memused  ===" + memused);
			setMemUsed(memused);
			mItems.remove(index);
			mItemsMemory.remove(index);
			result = 0;		
			Log.d("arica","=== closeSingleTask =>>>>>==");
		}
		return result;
	}
	
	/**
	 * Kills every unlocked row and lowers the stored used memory by the summed figures of the
	 * removed rows; it always returns 0.
	 */
	public int closeAllCanTask(){
		int result = 0;
		double dm=0;
		double memused=0;

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		synchronized (mState.mLock) {

			ArrayList<MergedItem> items = mItems;
			ArrayList<Double> itemsMems = mItemsMemory;
			// i advances only when a row is kept, because a removal shifts the next row into index
			// i. Locked rows at 0 and 2 with an unlocked row at 1 leave two rows.
			for(int i=0;i<items.size();){
				MergedItem item = items.get(i);

				// if item can be closed, close it
					if(canForceStop(item.mPackageInfo.packageName)){
						am.killBackgroundProcesses(item.mPackageInfo.packageName);
						items.remove(i);
						// The bounds check keeps a shorter memory list from throwing; that row
						// then adds nothing to dm.
						if(i<itemsMems.size()){
							dm += itemsMems.get(i);
							itemsMems.remove(i);
						}
						Log.d("TaskManager.TaskWidgetDataUtils", "kill " + item.mPackageInfo.packageName);
					}
					else
					{
						Log.d("TaskManager.TaskWidgetDataUtils", "not kill" + item.mPackageInfo.packageName);
						i++;
					}
			}
		}

		memused = getMemUsed()- dm;
		Log.d("arica", "=== closeSingleTask -- new memused  ===" + memused);
		setMemUsed(memused);
		return result;
	}
	
	/**
	 * Like closeAllCanTask but also spares the foreground package. It returns the summed memory of
	 * removed rows without changing the stored used memory; boost does that instead.
	 */
	public long doMemClean(){
		long freeMem = 0;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        synchronized (mState.mLock) {
            Log.d("arica6", "<<----------------------------------------: ");
            for(int i=0;i<mItems.size();){
                MergedItem item = mItems.get(i);
                Log.d("arica6", "<< list: "+item.getPackageItemInfo().packageName);
                // isForeground queries the task list again for every row.
                if(canForceStop(item.getPackageItemInfo().packageName) && !isForeground(item.getPackageItemInfo().packageName)){
                    am.killBackgroundProcesses(item.mPackageInfo.packageName);
                    freeMem += mItemsMemory.get(i);
                    Log.d("arica6", "kill: " + item.getPackageItemInfo().packageName);
                    mItemsMemory.remove(i);
                    mItems.remove(i);
                }else{
                    i++;
                }
            }
        }
		return freeMem;		
	}
	
	
	public void refreshMemory(){
        Log.i("TaskManager.TaskWidgetDataUtils", "===refreshMemory()===");
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memInfo);
        SECONDARY_SERVER_MEM =  memInfo.secondaryServerThreshold;
        // Read here so getTotalSize reflects current totals for the used-memory figure below.
        MemInfoReader memInfoReader = new MemInfoReader();
        memInfoReader.readMemInfo();
        long availMem = getAvailableMemory();
        // A negative figure is treated as zero free memory.
        if(availMem<0){
            availMem = 0;
        }

        synchronized (mState.mLock) {
            // Used memory is recomputed only when the background count, the background memory or
            // the free memory changed since the last call.
            if (mLastNumBackgroundProcesses != mState.mNumBackgroundProcesses
                    || mLastBackgroundProcessMemory != mState.mBackgroundProcessMemory 
                    || mLastAvailMemory != availMem) {
                mLastNumBackgroundProcesses = mState.mNumBackgroundProcesses;
                mLastBackgroundProcessMemory = mState.mBackgroundProcessMemory;
                mLastAvailMemory = availMem;
                double memFree = TaskUtilis.doubleMegaFormmat(mLastAvailMemory);
                Log.d("TaskManager.TaskWidgetDataUtils", "memFree=" + memFree);
                
                // Used memory is the total size minus free memory, formatted by doubleMegaFormmat
                // and then truncated to an int by the cast and setMemUsed.
                double memUsed = TaskUtilis.doubleMegaFormmat(memInfoReader.getTotalSize()-mLastAvailMemory);
                Log.d("TaskManager.TaskWidgetDataUtils", "memUsed=" + memUsed);
                
                setMemUsed((int)memUsed);
            }
            // Only records the foreground and service figures; nothing else here reads them.
            if (mLastNumForegroundProcesses != mState.mNumForegroundProcesses
                    || mLastForegroundProcessMemory != mState.mForegroundProcessMemory
                    || mLastNumServiceProcesses != mState.mNumServiceProcesses
                    || mLastServiceProcessMemory != mState.mServiceProcessMemory) {
                mLastNumForegroundProcesses = mState.mNumForegroundProcesses;
                mLastForegroundProcessMemory = mState.mForegroundProcessMemory;
                mLastNumServiceProcesses = mState.mNumServiceProcesses;
                mLastServiceProcessMemory = mState.mServiceProcessMemory;                
            }
		}
	}
	
	/**
	 * Rebuilds the rows only when RunningState hands back a different background or merged list.
	 * Background rows are added before merged rows, so a package found in both keeps its
	 * background position. Each package appears once, with later processes adding their memory to
	 * its row. The near-zero sweep and the saved count run on every call that has RunningState.
	 */
	public void refreshItems(){
		Log.i("TaskManager.TaskWidgetDataUtils", "===refreshItems()===");
		
		if(mState != null)
		{
			synchronized (mState.mLock) {
				
				boolean change_bk = false;
				boolean change_cr = false;
				Set<Integer> pSet=new HashSet<Integer>();
				Set<String> packageNames=new HashSet<String>();
				
				ArrayList<MergedItem> newItems_background = mState.getCurrentBackgroundItems();
				// Reference comparison: a list changed in place under the same reference does not
				// trigger a rebuild.
				if(mItems_background != newItems_background){
					mItems_background = newItems_background;
					change_bk = true;
				}
	            // A null list becomes an empty one and still counts as a change, so the rows are
	            // cleared.
	            if(mItems_background == null){
	            	mItems_background = new ArrayList<MergedItem>();
	            	Log.d("TaskManager.TaskWidgetDataUtils", "mItems == null, when refreshItems()");
	            	change_bk = true;
	            }
	            
	            ArrayList<MergedItem> newItems_current = mState.getCurrentMergedItems();
				if(mItems_current != newItems_current){
					mItems_current = newItems_current;
					change_cr = true;
				}
	            if(mItems_current == null){
	            	mItems_current = new ArrayList<MergedItem>();
	            	change_cr = true;
	            }
	            
	            if( change_bk || change_cr)
	            {
	            	// Cleared in place rather than replaced, so lists already returned by
	            	// getWidgetData and getMemoryData see the rebuilt contents.
	            	if(mItems != null){
	        			mItems.clear();
	        		}
	        		else{
	        			mItems = new ArrayList<MergedItem>();
	        		}
	            	
	        		if(mItemsMemory != null){
	        			mItemsMemory.clear();
	        		}	
	        		else{
	        			mItemsMemory = new ArrayList<Double>();
	        		}
	        		
		        	Iterator<MergedItem> lt = mItems_background.iterator(); 
		        	Log.d("TaskManager.TaskWidgetDataUtils","=<<<======mItems_background   ========= ");
		        	while(lt.hasNext()){
		        		MergedItem item = lt.next();
		        		
				        boolean exist= checkPackage(item);
				        if(exist){

				        	// A second process of a package already listed adds its memory to the first
				        	// entry instead of adding a row.
				        	if(packageNames.contains(item.mPackageInfo.packageName)){
				        		for(int i=0;i<mItems.size();i++){
				        			if(item.mPackageInfo.packageName.equals(mItems.get(i).mPackageInfo.packageName)){
				        				double mem;
				        				try{
          				                    mem = mItemsMemory.get(i) + item.mSizeDob;
				        				}
				        				catch(NumberFormatException e){
				        					mem = mItemsMemory.get(i);
				        				}
        				                mItemsMemory.set(i, mem);

				        				 Log.d("TaskManager.TaskWidgetDataUtils","**twice process name : " + mItems.get(i).mProcess.mProcessName + "  pid  " + 
				        						 mItems.get(i).mProcess.mPid );
				         				 Log.d("TaskManager.TaskWidgetDataUtils","**twice packageName : "  + item.mPackageInfo.packageName + "  pid  " + item.mProcess.mPid );
				         				 break;
				        			}
				        		}
				        	}
				        	else{
					        	// The first process of a package creates the row; pSet gathers
					        	// pids but is not read afterwards.
					        	packageNames.add(item.mPackageInfo.packageName);
				        		pSet.add(item.mProcess.mPid);
					        	mItems.add(item);
			                    
					        	Log.d("TaskManager.TaskWidgetDataUtils","mItems_background " + item.mPackageInfo.packageName + "  pid:  " + item.mProcess.mPid );
	                        	try{
	                        		
	                                mItemsMemory.add(item.mSizeDob);
	                        	}
	                        	catch(NumberFormatException e)
	                        	{
                                    mItemsMemory.add((double)0);
	                        	}
				        	}
				        }
		        	}
		        	
		        	lt = mItems_current.iterator(); 
		        	Log.d("TaskManager.TaskWidgetDataUtils","=<<<======mItems_current   ========= ");
		        	while(lt.hasNext()){
		        		MergedItem item = lt.next();
		        		
				        boolean exist= checkPackage(item);
				        if(exist){
	 
         				// Same merge rule as the background pass: a package already listed adds
         				// this process's memory to its existing row.
         				if(packageNames.contains(item.mPackageInfo.packageName)){
         					for(int i=0;i<mItems.size();i++){
         						if(item.mPackageInfo.packageName.equals(mItems.get(i).mPackageInfo.packageName)){
   				                    double mem;
              				        try{
   				                    mem = mItemsMemory.get(i) + item.mSizeDob;
              				        }
              				        catch(NumberFormatException e){
              				                    mem = mItemsMemory.get(i);
              				        }
                				     mItemsMemory.set(i, mem);
         						
                 				 Log.d("TaskManager.TaskWidgetDataUtils","**twice process name : " + mItems.get(i).mProcess.mProcessName + "  pid  " + 
                 						 mItems.get(i).mProcess.mPid );
                 				 Log.d("TaskManager.TaskWidgetDataUtils","**twice packageName : "  + item.mPackageInfo.packageName + "  pid  " + item.mProcess.mPid );
                 				 break;
         						}
         					}
         				}
         				else{
         					packageNames.add(item.mPackageInfo.packageName);
         	        		pSet.add(item.mProcess.mPid);
	 				        mItems.add(item);
		                    
         		        	Log.d("TaskManager.TaskWidgetDataUtils","mItems_current " + item.mPackageInfo.packageName + "  pid  " + item.mProcess.mPid );
		                	
                        	try{
                        			mItemsMemory.add(item.mSizeDob);
                        	    }
                        	catch(NumberFormatException e)
                        	    {
                                    mItemsMemory.add((double)0);
                        	    }
         				}
	                    	}
		        	}
	            }
		        	
				// Drops rows below 0.0001 together with their memory entries; figures [0.0, 50.2,
				// 0.00005] leave only the 50.2 row.
				for(int i=0;i<mItems.size();)
				{
					if(mItemsMemory.get(i) < 0.0001){
						mItems.remove(i);
						mItemsMemory.remove(i);
					}else{
						i++;
					}
				}  
			}

			// The row count is saved to the "proc_num" preference after the lock is released.
			int proc_num = mItems.size();
			TaskUtilis.setPrefSetting(mContext, "proc_num", proc_num);
			
		}
    }  
	

	@Override
	public void onRefreshUi(int arg) {
		switch(arg)
        {
		    // Only MSG_REFRESH_UI triggers work. Items are refreshed before memory, and listeners
		    // are notified after both so they read updated lists and figures.
		    case RunningState.MSG_REFRESH_UI:		     
	            refreshItems();
	            refreshMemory();
                // Listeners run in registration order, after both lists and the memory figure are
                // up to date.
                for(int i=0;i<m_ListenerList.size();i++){
                   m_ListenerList.get(i).onUpdatedata(arg);
                }
                break;
		    default:
		    	break;    	
        }
	}
	
	
}
