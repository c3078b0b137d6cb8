package com.tencent.ep.pushmanu.api.config;

/**
 * The app's test-support service for the vendor push, optional; the module asks nothing of it.
 */
public interface IQAService {
}
