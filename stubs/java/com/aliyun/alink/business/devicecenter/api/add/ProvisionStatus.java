/*
 * Stand-in for the Aliyun device center's provisioning status (com.aliyun.alink.business.devicecenter).
 * The stand-in's provisioning reports no intermediate statuses.
 */
package com.aliyun.alink.business.devicecenter.api.add;

public class ProvisionStatus {
}
