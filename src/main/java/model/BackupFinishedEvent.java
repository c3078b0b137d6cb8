package model;

/**
 * EventBus event: a file backup or download run has finished.
 */
public class BackupFinishedEvent {
}
