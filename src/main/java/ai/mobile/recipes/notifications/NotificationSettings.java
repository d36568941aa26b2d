/*
 * Public static, non-final strings for a notification hub: its name, a listen connection string
 * and a sender id.
 */
package ai.mobile.recipes.notifications;

public class NotificationSettings {
    public static String HubName = "RecipesHub";
    public static String HubListenConnectionString = "Endpoint=sb://recipes-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
    public static String SenderId = "YOUR_SENDER_ID";
}
