/*
 * Tracks the state of one package's download and extraction: two progress counters, start, done
 * and cancel flags, and a stored error. Callers report progress through downloadWorked and
 * extractWorked, then call done, which sets both counters to 100 only when no error is stored.
 * Cancelling before beginTask stores a canceled error and finishes at once.
 */
package org.ixvanix.manager.core.download;

import org.ixvanix.manager.core.ICommonProgressMonitor;
import org.ixvanix.manager.exception.ErrorController;
import org.ixvanix.manager.exception.UMException;
import org.ixvanix.manager.pkg.Package;

public class DownloadPackageProgressMonitor implements IDownloadPackageProgressMonitor
{
	private int downloadWorked = 0;
	private int extractWorked = 0;
	private boolean isStarted = false;
	private boolean isDone = false;
	private boolean isCanceled = false;
	private Exception error = null;
	private Package targetPackage = null;
	private ICommonProgressMonitor parentMonitor = null;
	
	public DownloadPackageProgressMonitor(Package targetPackage, ICommonProgressMonitor parentMonitor)
	{
		this.targetPackage = targetPackage;
		this.parentMonitor = parentMonitor;
	}
	
	@Override
	public void beginTask(String name)
	{
		this.isStarted = true;
	}

	@Override
	public boolean isCanceled()
	{
		return this.isCanceled;
	}

	@Override
	public void setCanceled(boolean value)
	{
		this.setProgress("Requesting to cancel downloading/extracting...");
		this.isCanceled = value;
		// Before beginTask has run, the cancel ends the monitor at once, so getDone turns true and
		// the counters keep their values.
		if( !this.isStarted )
		{
			this.setError(new UMException(ErrorController.ErrorCode.CANCELED_DOWNLOADING_PACKAGE_FILE, this.targetPackage.getPackageName()));
			this.done();
		}
	}

	@Override
	public void done()
	{
		this.isDone = true;
		// An error must be stored before done is called; a later setError leaves both counters at
		// 100.
		if( this.getError() == null )
		{
			downloadWorked = 100;
			extractWorked = 100;
			this.setProgress("Downloading/extracting succeeded!");
		}
		else
		{
			this.setProgress("Downloading/extracting failed!");
		}
	}

	@Override
	public boolean getDone()
	{
		return this.isDone;
	}

	@Override
	public void setProgress(String message)
	{
	}

	@Override
	public void downloadWorked(int worked)
	{
		// Values are stored as given, with no range check.
		downloadWorked = worked;
	}

	@Override
	public void extractWorked(int worked)
	{
		extractWorked = worked;
	}

	@Override
	public int getDownloadWorked()
	{
		return downloadWorked;
	}

	@Override
	public int getExtractWorked()
	{
		return extractWorked;
	}
	
	@Override
	public void setError(Exception error)
	{
		this.error = error;
	}
	
	@Override
	public Exception getError()
	{
		return this.error;
	}
}
