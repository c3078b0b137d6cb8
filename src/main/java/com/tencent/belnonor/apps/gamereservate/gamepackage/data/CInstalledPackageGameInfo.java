package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

/**
 * A game installed on the phone that has gift packages. The package query hands lists of these
 * (installed games, and installed games shown apart) to GamePackageManager.AvailablePackageCallback
 * next to the CPackageGameInfo list of available packages.
 */
public class CInstalledPackageGameInfo {
}
