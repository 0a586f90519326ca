package com.hcl.test.multitenant;

import org.springframework.context.annotation.ComponentScan;

/**
 * Configuration scanning the components of this package.
 *
 */
@ComponentScan
public class MultiTenantAutoConfiguration
{
}
