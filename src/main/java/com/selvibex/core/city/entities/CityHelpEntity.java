package com.selvibex.core.city.entities;

/**
 * An entry of the city directory (a city office or service); all its fields are the shared ones.
 */
public class CityHelpEntity extends BaseCityEntity {
}
