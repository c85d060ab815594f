/*
 * Stand-in for the QQ sign-in SDK's user-info class (a sign-in service, not rebuilt): the app only
 * declares a field of it.
 */
package com.tencent.connect;

/**
 * Empty here, while the SDK's UserInfo can fetch the signed-in user's profile.
 */
public class UserInfo {
}
