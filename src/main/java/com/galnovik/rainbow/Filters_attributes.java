package com.galnovik.rainbow;

/**
 * One item of the filter strip. The strip's position selects the look, so the item holds nothing.
 */
public class Filters_attributes {
}
