package com.selvibex.core.city.entities;

/**
 * A shop or restaurant; all its fields are the shared ones.
 */
public class BusinessEntity extends BaseCityEntity {
}
