/*
 * Holds the endpoint address for the unsubscribe-topic API call as a static, non-final string.
 */
package com.syledor.tapatalkpro.util;

public final class ApiConstants
{
  public static String unsubscribeTopicUrl = "http://api.forumservice.example/api/user/unsubscribe_topic";
}
