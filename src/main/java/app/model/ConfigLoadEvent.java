package app.model;

/**
 * Posted when WordConfig.config has been loaded from the server.
 */
public class ConfigLoadEvent {
}
