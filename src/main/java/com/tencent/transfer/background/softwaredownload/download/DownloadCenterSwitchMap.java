/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tencent.transfer.background.softwaredownload.download;

class DownloadCenterSwitchMap {
}
