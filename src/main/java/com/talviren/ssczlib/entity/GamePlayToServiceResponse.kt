package com.talviren.ssczlib.entity

/**
 * Declares no properties, so an instance carries no data.
 */
class GamePlayToServiceResponse
