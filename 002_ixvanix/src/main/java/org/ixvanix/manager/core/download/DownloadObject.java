package org.ixvanix.manager.core.download;

import java.util.ArrayList;
import java.util.List;

import org.ixvanix.manager.pkg.PackageSet;

/**
 * One running download of a package and the request monitors that follow it. Callers synchronize
 * on this object.
 */
public class DownloadObject {
    private String packageName;
    private List<IDownloadPackageProgressMonitor> monitorList = new ArrayList<IDownloadPackageProgressMonitor>();
    private boolean isCompleted = false;
    private PackageSet relatedPackages = null;

    public DownloadObject(String pkgName) {
        this.packageName = pkgName;
    }

    public void addMonitor(IDownloadPackageProgressMonitor monitor) {
        monitorList.add(monitor);
    }

    public void removeMonitor(IDownloadPackageProgressMonitor monitor) {
        monitorList.remove(monitor);
    }

    /**
     * The live list, not a copy.
     */
    public List<IDownloadPackageProgressMonitor> getMonitorList() {
        return monitorList;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        this.isCompleted = completed;
    }

    /**
     * The set of packages requested together with this one.
     */
    public void setRelatedPackages(PackageSet relatedPackages) {
        this.relatedPackages = relatedPackages;
    }
}
