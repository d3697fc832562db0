/*
 * Stand-in for the host platform's operation-permission service. A check passes only when the
 * current user was granted that permission item on that entity (the real entity when the page
 * names one, else the current one); the host grants through grant().
 */
package kd.bos.form.mservice;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.dto.ImportPermissionParam;

public class ImportPermissionService {
    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    public static void grant(long userId, String entityId, String permissionItemId) {
        GRANTS.add(userId + "/" + entityId + "/" + permissionItemId);
    }

    public boolean validatePermission(ImportPermissionParam param) {
        String entityId = StringUtils.isNotBlank(param.getRealEntityId()) ? param.getRealEntityId() : param.getCurrentEntityId();
        if (GRANTS.contains(RequestContext.get().getCurrUserId() + "/" + entityId + "/" + param.getPermissionItemId())) {
            return true;
        }
        param.getResult().setSuccess(false);
        param.getResult().setMessage(String.format("无“%s”的“%s”权限，请联系管理员。", entityId, param.getOperateName()));
        return false;
    }

    public void doFailCheckRight(IFormView view, OperationResult result) {
        view.showErrorNotification(result.getMessage());
    }
}
