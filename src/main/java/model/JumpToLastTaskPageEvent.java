package model;

/**
 * EventBus event asking the conversion task list to show the latest tasks.
 */
public class JumpToLastTaskPageEvent {
}
