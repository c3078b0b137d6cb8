package model;

/**
 * EventBus event: files were handed to the upload center and their upload has started.
 */
public class UploadStartEvent {
}
