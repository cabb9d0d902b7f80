/*
 * Captures List<RotatorNode> as a Gson type for parsing the main node token.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator

import app.network.RotatorNode
import com.google.gson.reflect.TypeToken

class NodesToken : TypeToken<List<RotatorNode>>()
