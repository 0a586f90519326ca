/*
 * Answers a plain-text GET on /hello with the fixed word hello as a liveness check that reads no
 * state. The Swagger annotations give the endpoint its own tag in the generated API docs.
 */
package com.hcl.test.rm.service;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Api(tags= {"Resource Monitoring - Hello"}, description="Check service connectivity")
public class HelloController {

    // @ResponseBody is required because this is a @Controller: without it Spring would treat the
    // returned string as a view name.
    @RequestMapping(path = "/hello", method = RequestMethod.GET, produces = MediaType.TEXT_PLAIN_VALUE)
    @ApiOperation(value = "Endpoint to check if the Service is up and running: if so it returns the word 'hello'")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK", response = String.class)})
    @ResponseBody
    public String sayHello() {
		return "hello";
	}

}
