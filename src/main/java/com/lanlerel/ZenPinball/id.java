package com.lanlerel.ZenPinball;

/**
 * The type of the activity's ID field.
 */
public class id
{
}
