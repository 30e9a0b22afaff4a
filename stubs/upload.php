<?php
// Stand-in for the server-side upload handler that the applets' url names, for trying the
// applets on this machine: php -S localhost:8080 stubs/upload.php
// It moves each file of the multipart POST ($_FILES['userfile']) into UPLOAD_DIR (default:
// stubs/received) and answers an HTML table of the names and sizes it stored.
$dir = getenv('UPLOAD_DIR') ?: __DIR__ . '/received';
if (!is_dir($dir)) {
    mkdir($dir, 0777, true);
}
$rows = '';
foreach ($_FILES['userfile']['name'] ?? [] as $i => $name) {
    $target = $dir . '/' . basename($name);
    if (move_uploaded_file($_FILES['userfile']['tmp_name'][$i], $target)) {
        $rows .= '<tr><td>' . htmlspecialchars(basename($name)) . '</td><td>' . filesize($target) . '</td></tr>';
    }
}
$parent = htmlspecialchars($_POST['userfile_parent'] ?? '');
echo "<html><body><p>Files stored from $parent</p><table border=1>"
    . "<tr><th>File name</th><th>Size</th></tr>$rows</table></body></html>";
