package com.evtenix.mobile.model.local;

/**
 * A drive record of a user (User.drives). No field of it is read or written yet.
 */
public class Drive
{
}
