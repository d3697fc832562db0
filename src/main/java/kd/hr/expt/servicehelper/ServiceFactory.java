/*
 * The module's service registry: the host's service dispatch finds a service of this module here
 * by the simple name of its interface.
 */
package kd.hr.expt.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.hr.expt.mservice.ExportServiceImpl;
import kd.hr.expt.mservice.api.IExportService;

public class ServiceFactory {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(IExportService.class.getSimpleName(), new ExportServiceImpl());
    }

    public static Object getService(String serviceName) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new KDBizException("Service not found: " + serviceName);
        }
        return service;
    }
}
