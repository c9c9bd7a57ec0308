package com.facebook.login.widget;

/** Sign-in stand-in for the Facebook SDK's LoginButton (the game only names the type). */
public class LoginButton {
}
